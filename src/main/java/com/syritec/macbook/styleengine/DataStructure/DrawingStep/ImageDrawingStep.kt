/*
 * Draws one image-backed drawing step by handing the canvas work to its attached graphic object.
 * actualDrawOn first sets the shared paint's colour, alpha and blend mode from this step and the
 * config, then calls the object's drawOnStep in the step's local frame. In debug mode it also
 * strokes a cross and rectangle around the text frame. makeOrgScale scales the image size, text
 * size and text shift together with the base frame. fixFontJustifyFromWidth recalculates the frame
 * before centring.
 */
package com.syritec.macbook.styleengine.DataStructure.DrawingStep

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.BaseGraphicObject
import com.syritec.macbook.styleengine.DataStructure.StyleController.BlockAlignment
import com.syritec.macbook.styleengine.DataStructure.StyleController.TextStyleAlignment
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.Extensions.drawCross
import com.syritec.macbook.styleengine.Extensions.setBlendModeDestinationOut
import com.syritec.macbook.styleengine.Extensions.setBlendModeNormal
import java.lang.ref.WeakReference

/**
 * Image data step
 */
class ImageDrawingStep : BaseDrawingStep() {

    companion object {
        fun createImageDrawingStep(): ImageDrawingStep {
            return ImageDrawingStep()
        }
    }


    // Data parameters
    var imageBound: CGSize = CGSize.zero              // image
    var textBound: CGSize = CGSize.zero               // text
    var textShift: CGPoint = CGPoint.zero             // text align
    var blockAlignmented: BlockAlignment = BlockAlignment.none

    var generatedType: GraphicUnitGeneratedType = GraphicUnitGeneratedType.image
    var blockContainsFooter = false
    var blockContainsHeader = false

    var linkedBack: WeakReference<BaseDrawingStep>? = null
    var `object`: BaseGraphicObject? = null
    var foregroundText: WeakReference<BaseDrawingStep>? = null


    /**
     * Returns without drawing when getConfig yields null, so no paint state is changed in that
     * case.
     */
    override fun actualDrawOn(canvas: Canvas, paint: Paint) {
        val config = getConfig() ?: return
        // actually start draw image object to canvas . object make all things for you.
        `object`?.apply {
            resetToDrawANewSection()
            parentTextBounce = this@ImageDrawingStep.textBound
            paint.apply {
                color = this@ImageDrawingStep.getColor()

                if (config.userInvertMode) {
                    // In invert mode the step's targetColor is used, and the config's requested
                    // colour only when targetColor is null.
                    color = this@ImageDrawingStep.targetColor ?: config.requestColor()
                }
                // set alpha from user, after the colour, which resets it
                alpha = this@ImageDrawingStep.userPaintAlpha
            }


            // With invert mode on and indication mode off, an uninverted step cuts out what lies
            // below (destination-out) and an inverted one draws normally.
            if (config.userInvertMode && !config.indicationMode) {
                if (!this@ImageDrawingStep.isColorInverted) paint.setBlendModeDestinationOut() else paint.setBlendModeNormal()
            } else {
                // In indication mode, an inverted step on a solid main background still draws
                // normally when the config colour is not solid.
                if (this@ImageDrawingStep.isColorInverted && this@ImageDrawingStep.onSolidMainBG && !config.isSolidColor && config.indicationMode) paint.setBlendModeNormal()
                else {
                    // Otherwise only inverted steps under a non-solid config cut out.
                    if (this@ImageDrawingStep.isColorInverted && !config.isSolidColor) paint.setBlendModeDestinationOut() else paint.setBlendModeNormal()
                }
            }
            // draw on step
            drawOnStep(this@ImageDrawingStep, CGRect(0f, 0f, this@ImageDrawingStep.orgFrame.size))
        }

        // draw text bounds(rects)
        if (debugFrame) {
            // Centres the text inside the image, then offsets it: imageBound 100x60, textBound
            // 40x20 and shift (5,0) give x = 30+5 = 35, y = 20.
            var imageTextFrame = CGRect((imageBound.width - textBound.width) / 2 + textShift.x, (imageBound.height - textBound.height) / 2 + textShift.y, textBound)
            // A smart bound replaces the centred frame entirely, so textShift has no effect on it.
            `object`?.let { smartGraphicObj -> if (smartGraphicObj.useSmartTextBound) {
                // let the graphic object compute a smart text bound from the image size.
                imageTextFrame = smartGraphicObj.generateSmartTextBoundFromImgSize(imageBound)
            }}
            // Leaves the paint in stroke style with the debug colour after this call.
            paint.apply {
                style = Paint.Style.STROKE
                strokeWidth = debugLineWidth
                color = Color.parseColor(debugTextBoundColor)
            }
            canvas.drawCross(imageTextFrame, paint)
            canvas.drawRect(imageTextFrame.getRectF(), paint)
        }
    }

    /**
     * The when is exhaustive over GraphicUnitGeneratedType, so a new enum value will not compile
     * until it gets a label here.
     */
    override val representText: String get() {
        // description text
        return when (generatedType) {
            GraphicUnitGeneratedType.header -> "Header Image"
            GraphicUnitGeneratedType.background -> "Background Image"
            GraphicUnitGeneratedType.block -> "Block Image"
            GraphicUnitGeneratedType.text -> "In-Text Image"
            GraphicUnitGeneratedType.lineSplit -> "Image(lineSplit)"
            GraphicUnitGeneratedType.footer -> "Footer Image"
            GraphicUnitGeneratedType.image -> "Image"
        }
    }

    override fun makeOrgScale(scale: Float) {
        super.makeOrgScale(scale)
        // Each value is multiplied by scale; with scale 2, an imageBound of 100x60 becomes
        // 200x120.
        imageBound *= scale
        textShift *= scale
        textBound *= scale
    }

    /**
     * Alignment is always centre, whatever blockAlignmented holds.
     */
    override fun fixFontJustifyFromWidth(paddingStartFixWidth: Float) {
        // The frame is recalculated first so that centring works on the current size.
        calculateOrgFrame()
        translateTextWithAlignment(TextStyleAlignment.center, 0f, paddingStartFixWidth)
    }
}
