/*
 * Copies a StyleFont's name, loaded typeface and pixel size onto a MyPaint; the typeface is null
 * when the font asset cannot be loaded.
 */
@file:JvmName("StyleFontKt")

package com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize

import android.content.Context
import com.syritec.macbook.styleengine.Extensions.MyPaint
import com.syritec.macbook.styleengine.Extensions.createFont

fun StyleFont.applyToPaint(context: Context, paint: MyPaint) {
    paint.fontName = fontName
    paint.typeface = context.createFont(fontName)
    paint.textSize = fontSize.toFloat()
}
