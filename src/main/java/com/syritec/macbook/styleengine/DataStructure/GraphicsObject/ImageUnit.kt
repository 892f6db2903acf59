/*
 * Draws a named drawable into a drawing step's canvas, tinted with the step's paint color and
 * placed inside the given frame according to the unit's alignment. drawOnStep works out the target
 * size, draws the main image through drawImage, and then draws each String sub object as a further
 * image. It saves the paint color and style before drawing and restores them at the end.
 */
package com.syritec.macbook.styleengine.DataStructure.GraphicsObject

import android.graphics.drawable.Drawable
import android.os.Build
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.rect
import com.syritec.macbook.styleengine.Extensions.getDrawableFromName
import com.syritec.macbook.styleengine.Extensions.imageSize
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.StyleEngine.InvAlgMap

class ImageUnit: BaseGraphicObject() {
    var imageName: String? = null

    init {
        this.linkedObj = null
    }

    override fun setValueForKey(value: Any, key: String) {
        var nk = key
        // Img and Image are aliases, so the base class handles them as ImageName.
        if (nk == "Img" || nk == "Image") nk = "ImageName"
        super.setValueForKey(value, nk)
    }

    override fun drawOnStep(step: BaseDrawingStep, rect: CGRect) {
        super.drawOnStep(step, rect)
        val name = imageName ?: return
        if (name.isEmpty()) return
        val image = MyApplication.context.getDrawableFromName(name) ?: return
        val orgSize = image.imageSize()
        var size = this.generateImgSizeFromBound(rect.size)
        val nAlign = this.alignment
        when (this.alignment) {
            in GraphicUnitAlignment.center..GraphicUnitAlignment.centerLeft, GraphicUnitAlignment.fullFill -> {
                // The drawable's width-to-height ratio fills in whichever smart dimension is zero;
                // for a 200x100 image the ratio is 2, so with smart width 0 and a size height of
                // 30 the width becomes 60.
                val ior = orgSize.width / orgSize.height
                if (smartImageSize.width == 0.0f && smartImageSize.height != 0.0f) size.width = size.height * ior
                if (smartImageSize.height == 0.0f && smartImageSize.width != 0.0f) size.height = size.width / ior
                // fullFill ignores the ratio and stretches the image over the whole frame.
                if (this.alignment == GraphicUnitAlignment.fullFill) size = rect.size
            }
            else -> return // UnSupported
        }
        // The inverted sub object color below overwrites the paint color, so the original color
        // and style are kept here and restored after drawing.
        val c = step.paint.color
        val style = step.paint.style
        drawImage(image, size, nAlign, rect, step)
        // draw sub objects
        if (secondSmartImageSize != CGSize.zero) size = this.generateFromSmartSizeFromOrgSize(secondSmartImageSize, rect.size)
        if (this.subObjectInvertedColor) step.config?.let { step.paint.color = it.requestInvertedColor(step.paint.color) }
        // The first sub object uses the InvAlgMap entry for the main alignment and later ones are
        // centered; entries that are not Strings, or that name no drawable, are skipped.
        subObjects?.let { list ->
            val subAligns = list.mapIndexed { index, _ ->
                if (index == 0) InvAlgMap[nAlign.ordinal]
                else GraphicUnitAlignment.center
            }
            list.forEachIndexed { index, it ->
                if (it is String) MyApplication.context.getDrawableFromName(it)?.let { image ->
                    drawImage(image, size, subAligns[index], rect, step)
                }
            }
        }
        step.paint.color = c
        step.paint.style = style
    }

    private fun drawImage(image: Drawable, size: CGSize, alignment: GraphicUnitAlignment, bigFrame: CGRect, onStep: BaseDrawingStep) {
        val canvas = onStep.canvas?:return
        val paint = onStep.paint
        val rect = this.graphicObjectFrameOnStepFrame(size, bigFrame, alignment)
        // setTint exists only from API 21, so on older devices the drawable keeps its own colors.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) image.setTint(paint.color)
        val bounds = rect.rect
        // The integer bounds of the computed frame define where the drawable paints itself.
        image.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
        image.draw(canvas)
    }
}
