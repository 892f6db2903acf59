/*
 * Turns a text and an optional author into a tree of drawing steps and renders it into a bitmap,
 * following a style loaded from a plist dictionary. setupFromDictionary must run first: it clears
 * and refills PredefineBucket, reads the style name and version, hands the built interface object
 * to the StyleController and registers named font attributes. generateSteps asks the cached
 * interface for a GroupDrawingStep, and exportResult draws that group through drawToFullSize onto
 * a transparent layer, then stacks background, tint and layer. drawToFullSize either applies a
 * flat transform and draws directly or, when a 3D rotation is set, renders into an intermediate
 * bitmap with drawToSize and warps it onto a quadrilateral with createImage. The engine is usually
 * reached through a lazily created shared instance whose first call must supply a context.
 */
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
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Shader
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.debugFrameFillColor
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.debugOrgFrameColor
import com.syritec.macbook.styleengine.Extensions.setBlendModeDestinationOut
import com.syritec.macbook.styleengine.Extensions.setBlendModeSourceIn
import com.syritec.macbook.styleengine.Extensions.translate

/** Render the text with layout keep in a plist file
 *
 * @param context the Android context used when drawing the text
 *
 * @param debugFrame A Boolean value indicate whether debug frames are drawn
 */
class StyleTextEngine (val context: Context, val debugFrame: Boolean = false) {

    companion object {
        private var shared: StyleTextEngine? = null
        /**
         * Later calls ignore context and debugFrame and return the instance made on the first
         * call.
         */
        fun sharedInstance (context: Context? = null, debugFrame: Boolean = false): StyleTextEngine
        {
            if (shared == null) {
                if (context != null) {
                    shared = StyleTextEngine(context, debugFrame)
                    // The shared font attributes are registered only here, so engines made with
                    // the constructor directly do not set them.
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

            // Each image font gets its own reference letters for x-height and cap height and no
            // descender rate.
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
    /**
     * Reused across calls and dropped only by setupFromDictionary, so a new style gets a new
     * interface.
     */
    private var cachedInterface: StyleTextInterface? = null
    private val debugPaint = Paint()

    fun requestInterface(): StyleTextInterface? {
        if (cachedInterface != null) {
            // Cleared so that data from the previous call does not carry into this one.
            cachedInterface!!.resetDataForNewSection()
            return cachedInterface!!
        }

        val obj = styleController.requestObject()
        // When the controller's object is not a StyleTextInterface nothing is cached, so the next
        // call asks the controller again.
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
        var authorTextString: StyleString? = null
        // An author "Name" becomes "-Name", while "-Name" is left as it is; a null author passes
        // null through.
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
        // An explicit size wins; the background supplies the size only when size is null, and both
        // being null throws.
        var maxSize = size
        if (maxSize == null) {
            if (background == null) {
                throw Exception("Background and size both cannot be null")
            }

            maxSize = CGSize(background.width, background.height)
        }

        val paint = Paint()
        // The layer rounds its size while the final bitmap truncates it: for a width of 100.6 the
        // layer is 101 pixels wide and the bitmap 100, so the layer's last column falls outside.
        val layer = Bitmap.createBitmap(maxSize.width.roundToInt(), maxSize.height.roundToInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(layer)

        if (config.userInvertMode) {
            // In invert mode the layer starts filled with the target colour, falling back to
            // mainColor, and the text is drawn over or cut out of it.
            canvas.drawColor(res.targetColor ?: config.mainColor)
        }

        res.drawToFullSize(maxSize, canvas, config)

        val bitmap = Bitmap.createBitmap(maxSize.width.toInt(), maxSize.height.toInt(), Bitmap.Config.ARGB_8888)
        val overlay = Canvas(bitmap)

        background?.let {
            // The background is stretched over the whole output size whatever its own size.
            overlay.drawBitmap(it, null, Rect(0, 0, maxSize.width.toInt(), maxSize.height.toInt()), null)
        }

        config.tintColor?.let {
            // Tint is skipped at or below 0.001 alpha; a tintAlpha of 0.5 gives 127.5, rounded to
            // 128.
            if (config.tintAlpha > 0.001) {
                paint.color = it
                paint.alpha = (config.tintAlpha * 255).roundToInt()
                overlay.drawPaint(paint)
            }
        }

        // The same paint is reused and only its alpha changes; a userAlpha of 1.0 draws the layer
        // at 255.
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
        // Controller, cached interface and bucket are cleared first so nothing from a previous
        // style survives, and the bucket is loaded before the interface and fonts that read from
        // it.
        styleController.resetData()
        cachedInterface = null
        PredefineBucket.clearBucket()

        if (dict.objectForKey("Predefine") is NSArray) {
            PredefineBucket.loadContentFromArray(dict.objectForKey("Predefine") as NSArray)
        }

        // A missing or non-string value keeps the previous styleName; StyleVersion below behaves
        // the same way.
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
                // A dictionary is never a name, so this always builds a new object, using the
                // target class's constructor or the dictionary's "Type".
                PredefineBucket.forceDataObject(it, StyleTextInterface::class)?.let {m ->
                    styleController.setObject(m)
                }
            }
        }

        // Named font attributes are reset and then registered again only from predefined objects
        // whose class is exactly StyleFontAttribute.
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

/**
 * Recurses through nested groups so every step draws onto the same canvas with the same config and
 * debug flag.
 */
fun BaseDrawingStep.setCanvas(canvas: Canvas, config: StyleDrawingConfig, debugFrame: Boolean = false) {
    this.canvas = canvas
    this.config = config
    this.debugFrame = debugFrame
    if (this is GroupDrawingStep) {
        steps.forEach {
            it.setCanvas(canvas, config, debugFrame)
        }
    }
}

fun GroupDrawingStep.makeProperTransformToFullSize(sz: CGSize, canvas: Canvas, config: StyleDrawingConfig) {
    // Canvas calls compose so that a point is first moved by the frame centre, then rotated,
    // scaled, shifted by the position, skewed, and finally moved to the middle of sz.
    canvas.translate(sz.width / 2, sz.height / 2)

    if (skew != CGSize.zero)
        canvas.skew(skew.width, skew.height)

    // position
    var normalPos = CGPoint(
        config.outputTextTranslation.x / config.outputImageSize.width,
        config.outputTextTranslation.y / config.outputImageSize.height
    )    // 0 -> 1
    // An x translation of 50 in a 500-wide output image is 0.1, which becomes 100 on a 1000-wide
    // target.
    normalPos = CGPoint(normalPos.x * sz.width, normalPos.y * sz.height)
    canvas.translate(normalPos.x, normalPos.y)

    // scale
    val textSize = if (enableUserControl) calculateChildrenUserFrame() else frame.copy()
    // A text width of 200 in a 500-wide image on a 1000-wide target gives 400; with a text frame
    // 100 wide the x scale is 4.
    var normalScale = config.outputTextSize.div(config.outputImageSize)
    normalScale = normalScale * sz
    canvas.scale(normalScale.width / textSize.width, normalScale.height / textSize.height)

    // rotation
    canvas.rotate(config.outputTextRotation)

    canvas.translate(frame.center * -1f)
}

fun GroupDrawingStep.drawToFullSize(size: CGSize, canvas: Canvas, config: StyleDrawingConfig) {
    // Uses the group's own debugFrame rather than the config's.
    setCanvas(canvas, config, debugFrame)
    canvas.apply {
        save()
        // An internalOutputAlpha of 0.5 gives 127.5, rounded to 128.
        paint.alpha = (config.internalOutputAlpha * 255f).roundToInt()
        val oldEnableUserControl = enableUserControl
        // Forced on while drawing so that the children's user frame sets the scale; the previous
        // value is restored afterwards.
        enableUserControl = true

        if (config.user3DRotation == CGPoint.zero) {
            makeProperTransformToFullSize(size, canvas, config)
            drawToCanvas(canvas, config)
        } else {
            // With a size of 1000 over an image of 500 the scale is 2, so a text size of 200 by
            // 100 becomes 400 by 200; if the expansion is 1.5 that gives 600 by 300 and a padding
            // of 100 by 50.
            var scale = size.div(config.outputImageSize)
            val textSize2 = config.outputTextSize.times(scale)
            val expandSize = textSize2.times(config.expandSizeView)
            val padding = expandSize.minus(textSize2).div(2f)
            // invert mode is rendered as destination-out on the intermediate image
            val oldForceMode = config.forceColorInvertedToDstOutMode
            val oldInvertMode = config.userInvertMode
            // Turned off only for the intermediate render and restored right after, so the outer
            // draw below still sees invert mode.
            if(config.userInvertMode){
                config.forceColorInvertedToDstOutMode = true
                config.userInvertMode = false}

            val tmpImage = drawToSize(expandSize, padding, config)
            config.forceColorInvertedToDstOutMode = oldForceMode
            config.userInvertMode = oldInvertMode
            // Corner points are scaled from output-image coordinates to the target size, then made
            // relative to the top-left of their bounding box.
            val polyPoints = config.outputTextPointsExpand?.map { it.copy() }!!
            polyPoints.forEach {
                it.x *= scale.width
                it.y *= scale.height
            }
            val rectBound = CGRect.rectFromPoints(polyPoints)
            polyPoints.forEach {
                it.x -= rectBound.x
                it.y -= rectBound.y
            }
            // express the corner offsets relative to the right/bottom edges of the bound
            // Turns these offsets into distances from the bound's right or bottom edge, which
            // createImage reverses. With a bound 100 wide and point 1 at x 90, this stores 10, and
            // createImage gets back 100 - 10 = 90.
            polyPoints[1].x = rectBound.width - polyPoints[1].x
            polyPoints[2].x = rectBound.width - polyPoints[2].x
            polyPoints[2].y = rectBound.height - polyPoints[2].y
            polyPoints[3].y = rectBound.height - polyPoints[3].y
            val resultImage = createImage(rectBound.size, tmpImage, polyPoints)
            val oldXfer = paint.xfermode
            // In invert mode the warped text is drawn with destination-out, cutting it out of what
            // is already on the canvas; otherwise it is drawn with no paint.
            if(config.userInvertMode)
                paint.setBlendModeDestinationOut()
            drawBitmap(
                resultImage,
                rectBound.x,
                rectBound.y,
                if (config.userInvertMode) paint else null
            )
            paint.xfermode = oldXfer
        }
        // Restoring before the colour passes means they cover the full size in untransformed
        // coordinates.
        enableUserControl = oldEnableUserControl
        restore()

        // ve mau chu
         if (config.isColorTexture &&
             config.colorTexture != null
         ) {
             val oldShader = paint.shader
             val oldXfer = paint.xfermode
             // Source-in keeps only pixels already drawn and recolours them with the texture;
             // CLAMP repeats the edge pixels where the texture is smaller than the size.
             paint.setBlendModeSourceIn()
             paint.shader = BitmapShader(
                 config.colorTexture!!,
                 Shader.TileMode.CLAMP,
                 Shader.TileMode.CLAMP
                 )
             drawRect(RectF(0f, 0f, size.width, size.height), paint)
             paint.shader = oldShader
             paint.xfermode = oldXfer
         }

          if (config.isGradientColor &&
              config.gradStartColor != null &&
             config.gradEndColor != null) {
              val startColor = config.gradStartColor!!
              val endColor = config.gradEndColor!!

              // Each colour is repeated so that gradLocation can hold its band; the positions must
              // be null or have exactly four entries to match these colours.
              val colors = intArrayOf(startColor, startColor, endColor, endColor)
              val oldShader = paint.shader
              val oldXfer = paint.xfermode
              paint.setBlendModeSourceIn()

              // The gradient's start and end points come from the configured angle across the full
              // output rectangle.
              val beginEnd = config.getPointsFromAngleInRect(CGRect(0f, 0f, size))
              paint.shader = LinearGradient(
                  beginEnd.beginPoint.x, beginEnd.beginPoint.y, beginEnd.endPoint.x, beginEnd.endPoint.y,
                  colors, config.gradLocation, Shader.TileMode.CLAMP)
              drawRect(RectF(0f,0f,size.width,size.height),paint)
              paint.shader = oldShader
              paint.xfermode = oldXfer
          }
    }
}

fun GroupDrawingStep.drawToCanvas(canvas: Canvas, config: StyleDrawingConfig) {
    setCanvas(canvas, config, debugFrame)
    canvas.apply {
        save()

        // debug
        if (debugFrame) {
            // The debug fill is drawn before the children, so it lies beneath them.
            paint.color = Color.parseColor(debugFrameFillColor)
            paint.style = Paint.Style.FILL_AND_STROKE
            drawRect(frame.getRectF(), paint)
        }

        // draw children
        steps.forEach {
            // Children draw in list order, so later steps land on top.
            it.draw()
        }
        restore()
    }
}

// draws the group into a new bitmap of the given size, leaving the given padding around the text
fun GroupDrawingStep.drawToSize(size: CGSize, padding: CGSize, config: StyleDrawingConfig): Bitmap {
    // Draws onto a fresh bitmap using no translation, rotation or scale from the config, only skew
    // and a fit into the padded area.
    val bitmapResult = Bitmap.createBitmap(size.width.roundToInt(), size.height.roundToInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmapResult)
    setCanvas(canvas, config, debugFrame)
    val paintBrush = Paint()
    // Outlines the padded text area and the bitmap edge when the config's debugFrame is set.
    if (config.debugFrame) {
        paintBrush.apply {
            color = Color.parseColor(debugOrgFrameColor)
            style = Paint.Style.STROKE
            strokeWidth = 10f
        }
        canvas.drawRect(
            RectF(
                padding.width,
                padding.height,
                size.width - padding.width,
                size.height - padding.height
            ), paintBrush
        )
        canvas.drawRect(0f, 0f, size.width, size.height, paintBrush)
    }
    canvas.translate(size.width / 2, size.height / 2)
    if (skew != CGSize.zero)
        canvas.skew(skew.width, skew.height)

    val textSize = if (enableUserControl) calculateChildrenUserFrame() else frame.copy()

    // A size of 600 by 300 with a padding of 100 by 50 leaves 400 by 200; with a text size of 200
    // by 100 both scales are 2.
    val normalScale = CGSize(size.width - padding.width * 2, size.height - padding.height * 2)
    canvas.apply {
        scale(normalScale.width / textSize.width, normalScale.height / textSize.height)
        // Moves the text box centre to the origin so it ends up centred in the bitmap.
        translate(textSize.center * -1f)
    }

    // debug
    if (debugFrame) {
        paintBrush.color = Color.parseColor(debugFrameFillColor)
        paintBrush.style = Paint.Style.FILL_AND_STROKE
        canvas.drawRect(textSize.getRectF(), paintBrush)
    }

    // draw children
    steps.forEach {
        it.draw()
    }

    return bitmapResult
}

// warps fromImage onto the quadrilateral given by polyPoints inside a bitmap of the given size
fun createImage(size: CGSize, fromImage: Bitmap, polyPoints: List<CGPoint>): Bitmap {

    val bitmapResult = Bitmap.createBitmap(size.width.roundToInt(), size.height.roundToInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmapResult)
    val x0 = 0F
    val y0 = 0F
    // Source corners run clockwise from top-left over the whole result bitmap, and the destination
    // points must follow the same order.
    val src = floatArrayOf(x0 , y0,
        x0 + size.width, y0,
        x0 + size.width, y0 + size.height,
        x0, y0 + size.height)

    val x1 = polyPoints[0].x + x0
    val y1 = polyPoints[0].y + y0
    // Corners 1 and 2 store x, and corners 2 and 3 store y, as distances from the right or bottom
    // edge, so they are turned back here.
    val x2 = x0 + (size.width - polyPoints[1].x )
    val y2 = polyPoints[1].y + y0
    val x3 = x0 + (size.width - polyPoints[2].x)
    val y3 = y0 + (size.height - polyPoints[2].y)
    val x4 = polyPoints[3].x + x0
    val y4 = y0 + (size.height - polyPoints[3].y)
    val dst = floatArrayOf(x1, y1, x2, y2, x3, y3, x4, y4)
    val matrix = Matrix()
    // With four point pairs the matrix maps the rectangle onto the quadrilateral, perspective
    // included.
    matrix.setPolyToPoly(src, 0, dst, 0, 4)
    canvas.concat(matrix)
    val scaleX = size.width/fromImage.width
    val scaleY = size.height/fromImage.height
    // Applied after concat, so the source image is first stretched to the result size and then
    // warped; an image 600 wide into a size 300 wide gives 0.5.
    canvas.scale(scaleX, scaleY)
    canvas.drawBitmap(fromImage, 0F, 0F, null)
    return bitmapResult
}
