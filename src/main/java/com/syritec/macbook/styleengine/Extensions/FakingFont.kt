package com.syritec.macbook.styleengine.Extensions

import android.graphics.Paint
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.MyApplication

/*
Guess the text size by measuring it with a shared paint.
 */

object FakingFont {
    /**
     * This shared paint keeps its size and typeface between calls. Only changed values are
     * reapplied.
     */
    val paint = Paint()
    var currentSize: Float? = null
        set(value) {
            //adjust text size
            if (value == null) return
            paint.textSize = value
            field = value
        }

    var currentFontfile: String? = null
        set(value) {
            // Null is ignored, so the last font stays in place.
            if (value == null) return
            //set custom font
            val font = MyApplication.context.createFont(value)
            if (font != null) paint.typeface = font
            // The name is recorded even when loading fails. The same name is then not retried, and
            // the earlier typeface stays.
            field = value
        }

    fun getTextSize(text: String, pointSize: Float, fontName: String): CGSize {
        //Set the pointSize and fontName only when they changed
        if (currentSize != null) {
            if (currentSize != pointSize) {
                currentSize = pointSize
            }
        } else {
            currentSize = pointSize
        }
        //font
        if (currentFontfile == null || (currentFontfile != fontName)) {
            currentFontfile = fontName
        }
        // The measurement uses whatever size and typeface the paint now holds.
        return paint.getTextSize(text)
    }
}
