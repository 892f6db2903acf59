/*
 * Draws a text string, plus any String sub-objects, into a drawing step's canvas, scaling each
 * string to fit a target frame. drawOnStep sets this unit's font on the step's shared paint and
 * picks a target size from the alignment. It then hands each string to drawText, which measures it
 * at a fixed reference size and scales it, either uniformly or, for fullFill, by stretching the
 * canvas. Typeface, style, color, xfermode and text size are saved before they change and written
 * back afterwards, because later drawing uses the same paint.
 */
package com.syritec.macbook.styleengine.DataStructure.GraphicsObject

import android.graphics.Paint

import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GraphicUnitGeneratedType
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.ImageDrawingStep
import com.syritec.macbook.styleengine.DataStructure.rectF
import com.syritec.macbook.styleengine.Extensions.createFont
import com.syritec.macbook.styleengine.Extensions.drawAtDescenderOffset
import com.syritec.macbook.styleengine.Extensions.getTextSizeForTextUnit
import com.syritec.macbook.styleengine.Extensions.setBlendModeDestinationOut
import com.syritec.macbook.styleengine.Extensions.setBlendModeNormal
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.StyleEngine.InvAlgMap
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel

class TextUnit: BaseGraphicObject() {

    var text: String? = null
    var font: String? = null
    var useCapHeight: Boolean = false
    var alignTextLinkerBaseline: Boolean = false
    var alignNextToTextLinker: Boolean = false

    override fun drawOnStep(step: BaseDrawingStep, rect: CGRect) {
        super.drawOnStep(step, rect)

        // Missing config, text or font ends drawing before the paint is touched, so these returns
        // need no restore; the empty-text and null-font returns below behave the same way.
        val config = step.config ?: return
        val text = this.text ?: return
        val font = this.font ?: return
        val oldFont = step.paint.typeface
        val oldStyle = step.paint.style
        val oldColor = step.paint.color

        if (text.isEmpty()) {
            return
        }

        val newFont = MyApplication.context.createFont(font) ?: return

        step.paint.typeface = newFont
        val actualSize = generateImgSizeFromBound(rect.size)

        // This check uses enum ordinals, so every alignment declared from center through
        // centerLeft draws, plus fullFill. Any other alignment draws nothing and only restores the
        // paint, and reordering GraphicUnitAlignment changes which alignments draw.
        if (alignment.ordinal in GraphicUnitAlignment.center.ordinal..GraphicUnitAlignment.centerLeft.ordinal
            || alignment == GraphicUnitAlignment.fullFill) {

            // fullFill stretches the text over the whole rect, while the other alignments fit it
            // into the size from generateImgSizeFromBound.
            val mainTextSize = if (alignment == GraphicUnitAlignment.fullFill) { rect.size } else { actualSize }

            drawText(
                text,
                mainTextSize,
                alignment,
                step,
                rect)

            // With no second smart size set, sub-object strings get the same target size as the
            // main text.
            val secondTextSize = if (secondSmartImageSize == CGSize.zero) {
                mainTextSize
            } else {
                generateFromSmartSizeFromOrgSize(secondSmartImageSize, rect.size)
            }

            if (shouldDrawSubObject) {
                // The inverted color applies only to sub-object text, because the main text is
                // already drawn; oldColor is written back at the end of the method.
                if (subObjectInvertedColor && !config.userInvertMode) {
                    step.paint.color = config.requestInvertedColor(oldColor)
                }

                // Saved so the blend mode changes below do not carry into later drawing with this
                // shared paint.
                val oldXfermode = step.paint.xfermode

                if (subObjectInvertedColor && step is ImageDrawingStep && step.generatedType == GraphicUnitGeneratedType.background) {
                    if (!config.isSolidColor) {
                        step.paint.setBlendModeDestinationOut()
                    }

                    // This runs after the destination-out call, so in user invert mode without
                    // indication mode the normal blend mode wins.
                    if (config.userInvertMode && !config.indicationMode) {
                        step.paint.setBlendModeNormal()
                    }
                }

                subObjects?.let { subObjs ->

                    // The first sub-object takes the inverse of this unit's alignment, the rest are centered
                    val secondAlignments = subObjs.mapIndexed { index, _ ->
                        if (index == 0) {
                            InvAlgMap[alignment.ordinal]
                        } else {
                            GraphicUnitAlignment.center
                        }
                    }

                    // Only String entries are drawn, but indices still count skipped entries, so
                    // if the first entry is not a String no drawn string gets the inverse
                    // alignment.
                    subObjs.forEachIndexed { index, it ->
                        if (it is String) {
                            val specifiedAlignment = secondAlignments[index]
                            drawText(
                                it,
                                secondTextSize,
                                specifiedAlignment,
                                step,
                                rect)
                        }
                    }
                }

                step.paint.xfermode = oldXfermode
            }
        }

        step.paint.typeface = oldFont
        step.paint.style = oldStyle
        step.paint.color = oldColor
    }

    /**
     * Measures text at a reference size, derives a scale per axis toward textSize, and draws it
     * inside the frame that graphicObjectFrameOnStepFrame places in bigFrame for the alignment.
     */
    private fun drawText(
        text: String,
        textSize: CGSize,
        alignment: GraphicUnitAlignment,
        onStep: BaseDrawingStep,
        bigFrame: CGRect) {

        val canvas = onStep.canvas ?: return
        val paint = onStep.paint

        // The caller's text size is put back at the end, so measuring at the fixed 200 dp
        // reference does not affect later drawing.
        val oldSize = paint.textSize
        val defaultSize = getDpToPixel(200f)
        paint.textSize = defaultSize
        paint.fontName = font

        val actualSize = paint.getTextSizeForTextUnit(text, useCapHeight)

        // Example: text measured at 400 by 100 px with a target of 200 by 80 gives scales 0.5 and
        // 0.8.
        val scale = CGSize(textSize.width / actualSize.width, textSize.height / actualSize.height)

        if (alignment != GraphicUnitAlignment.fullFill) {
            // The smaller scale keeps the aspect ratio and fits both sides; in the example, 0.5
            // gives a drawn size of 200 by 50 and a text size of half the reference.
            val scaleFactor = Math.min(scale.width, scale.height)
            val actualGraphicFrame = graphicObjectFrameOnStepFrame(
                actualSize.times(scaleFactor),
                bigFrame,
                alignment
            )
            if (onStep.debugFrame) {
                // The debug outline is stroked, then the style is set to FILL for the text;
                // drawOnStep restores the original style afterwards.
                paint.style = Paint.Style.STROKE
                canvas.drawRect(actualGraphicFrame.rectF,  paint)
                paint.style = Paint.Style.FILL
            }
            paint.textSize *= scaleFactor
            // The baseline sits on the frame's bottom edge, and the text starts at the frame's
            // left edge.
            canvas.drawText(text, actualGraphicFrame.x, actualGraphicFrame.bottom, paint)
        } else {
            // Stretch the text non-uniformly so it fills the whole frame
            val actualGraphicFrame = graphicObjectFrameOnStepFrame(
                textSize,
                bigFrame,
                alignment
            )
            val drawingBound = paint.drawAtDescenderOffset(text)
            // save and restore bracket the non-uniform scale so that later drawing on this canvas
            // is unscaled.
            canvas.save()
            canvas.scale(scale.width, scale.height)
            // The canvas is scaled, so the origin from drawAtDescenderOffset is turned into the
            // frame's left edge and baseline and then divided by the scale. It then lands at
            // unscaled frame coordinates.
            drawingBound.width = actualGraphicFrame.x - drawingBound.width
            drawingBound.height = actualGraphicFrame.bottom - drawingBound.height
            drawingBound.width /= scale.width
            drawingBound.height /= scale.height
            canvas.drawText(text, 0, text.length, drawingBound.width, drawingBound.height, paint)
            canvas.restore()
        }

        paint.textSize = oldSize
    }
}
