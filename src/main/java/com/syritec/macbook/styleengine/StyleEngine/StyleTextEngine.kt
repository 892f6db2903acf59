package com.syritec.macbook.styleengine.StyleEngine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleController
import com.syritec.macbook.styleengine.DataStructure.StyleFontAttribute
import com.syritec.macbook.styleengine.DataStructure.StyleString
import kotlin.math.roundToInt

/** Render the text with layout keep in a plist file
 *
 * @param context the Android context used when drawing the text
 *
 * @param debugFrame A Boolean value indicate whether debug frames are drawn
 */
class StyleTextEngine (val context: Context, val debugFrame: Boolean = false) {

    companion object {
        private var shared: StyleTextEngine? = null
        fun sharedInstance (context: Context? = null, debugFrame: Boolean = false): StyleTextEngine
        {
            // Only the first call uses context and debugFrame. Later calls return the existing
            // engine and ignore both.
            if (shared == null) {
                if (context != null) {
                    shared = StyleTextEngine(context, debugFrame)
                    // Shared font attributes are reset and registered once, when the engine is
                    // first created.
                    addSharedFontAttributes()

                }
                else {
                    throw Exception("Require context in the first time")
                }
            }
            return shared!!
        }

        private fun addSharedFontAttributes() {
            StyleFontAttribute.resetSharedAttrs()

            // Each bundled font is registered under its file name with the letters used to measure
            // x-height and cap height, and its descender rate cleared.
            var attr = StyleFontAttribute()
            attr.xHeightStandardLetter = "M"
            attr.capHeightStandardLetter = "M"
            attr.clearDescenderRate()
            StyleFontAttribute.addSharedFontAttribute("StyleTextImages.ttf", attr)

            attr = StyleFontAttribute()
            attr.xHeightStandardLetter = "["
            attr.capHeightStandardLetter = "]"
            attr.clearDescenderRate()
            StyleFontAttribute.addSharedFontAttribute("StyleTextImagesFixed.otf", attr)

            attr = StyleFontAttribute()
            attr.xHeightStandardLetter = "["
            attr.capHeightStandardLetter = "]"
            attr.clearDescenderRate()
            StyleFontAttribute.addSharedFontAttribute("StyleTextLongImages.otf", attr)
        }
    }

    var styleController = StyleController()
    var styleName: String? = null
    var styleVersion: Int? = null
    var lastExportedImage: Bitmap? = null
    private var cachedInterface: StyleTextInterface? = null
    private val debugPaint = Paint()

    /**
     * The interface is created once per style setup and then reset on every later request, so data
     * from the previous text does not carry over.
     */
    fun requestInterface(): StyleTextInterface? {
        if (cachedInterface != null) {
            cachedInterface!!.resetDataForNewSection()
            return cachedInterface!!
        }

        val obj = styleController.requestObject()
        return if (obj != null && obj is StyleTextInterface) {
            cachedInterface = obj
            obj
        } else {
            null
        }
    }

    /**
     * @param text the text to generate
     *
     * @param author the author line, prefixed with "-" when missing
     *
     * @param config the drawing configuration
     */
    fun generateSteps(text: String, author: String?, config: StyleDrawingConfig): GroupDrawingStep? {
        // Example: author "Anonymous" becomes "-Anonymous", while "-Anonymous" stays unchanged.
        var authorTextString: StyleString? = null
        author?.let {
            authorTextString = StyleString(it)
            val c = authorTextString!!
            if (!c.hasPrefix("-")) {
                c.appendPrefix("-")
            }
        }
        return requestInterface()?.drawText(text, authorTextString, config, context)
    }

    fun exportResult(res: GroupDrawingStep, config: StyleDrawingConfig, background: Bitmap?, size: CGSize? = null): Bitmap {
        // An explicit size takes priority over the background dimensions. When both are null, an
        // exception is thrown.
        var maxSize = size
        if (maxSize == null) {
            if (background == null) {
                throw Exception("Background and size both cannot be null")
            }

            maxSize = CGSize(background.width, background.height)
        }

        val paint = Paint()
        // Example: width 100.6 gives a 101 px layer here and a 100 px output bitmap below.
        val layer = Bitmap.createBitmap(maxSize.width.roundToInt(), maxSize.height.roundToInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(layer)

        // In invert mode the layer is filled first, so the text is drawn over a solid color.
        if (config.userInvertMode) {
            canvas.drawColor(res.targetColor ?: config.mainColor)
        }

        drawToFullSize(res, maxSize, canvas, config)

        val bitmap = Bitmap.createBitmap(maxSize.width.toInt(), maxSize.height.toInt(), Bitmap.Config.ARGB_8888)
        val overlay = Canvas(bitmap)

        background?.let {
            // The background is stretched to the full output size.
            overlay.drawBitmap(it, null, Rect(0, 0, maxSize.width.toInt(), maxSize.height.toInt()), null)
        }

        config.tintColor?.let {
            // Tint alpha at or below 0.001 skips the tint. Example: tintAlpha 0.5 gives paint
            // alpha 128.
            if (config.tintAlpha > 0.001) {
                paint.color = it.toInt()
                paint.alpha = (config.tintAlpha * 255).roundToInt()
                overlay.drawPaint(paint)
            }
        }

        // The text layer is composited last, over the background and tint. Example: userAlpha 0.8
        // gives alpha 204.
        paint.alpha = (config.userAlpha * 255).roundToInt()
        overlay.drawBitmap(layer, 0f, 0f, paint)

        lastExportedImage = bitmap
        return bitmap
    }

    /**
     * Read the dictionary from *.plist and setup the drawing style
     *
     * @param dict The root dictionary from the plist file
     */
    fun setupFromDictionary(dict: NSDictionary) {
        // Previous style state is cleared first. Predefine must load before Interface so that
        // named references can be found in the bucket.
        styleController.resetData()
        cachedInterface = null
        PredefineBucket.clearBucket()

        if (dict.objectForKey("Predefine") is NSArray) {
            PredefineBucket.loadContentFromArray(dict.objectForKey("Predefine") as NSArray)
        }

        dict.objectForKey("StyleName").let {
            if (it != null && it is NSString) {
                styleName = it.content
            }
        }

        dict.objectForKey("StyleVersion").let {
            if (it != null && it is NSNumber) {
                styleVersion = it.intValue()
            }
        }

        dict.objectForKey("Interface")?.let {
            if (it is NSDictionary) {
                // A dictionary is never a bucket key, so this builds a new interface object from
                // its entries.
                PredefineBucket.forceDataObject(it, StyleTextInterface::class)?.let {m ->
                    styleController.setObject(m)
                }
            }
        }

        // Per-style font attributes are cleared and rebuilt from the predefined StyleFontAttribute
        // objects. Unnamed ones are skipped.
        StyleFontAttribute.reset()
        PredefineBucket.objectsForType(StyleFontAttribute::class).forEach {
            if (it is StyleFontAttribute) {
                val name = it.name
                if (name != null) {
                    StyleFontAttribute.addFontAttribute(name, it)
                }
            }
        }
    }
}
