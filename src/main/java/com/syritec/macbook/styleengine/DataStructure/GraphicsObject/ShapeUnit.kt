/*
 * Draws a geometric shape on a drawing step: a rounded rectangle, an oval, a stroked border, or an
 * arc that follows the curve of a linked text step. Style keys arrive through setValueForKey,
 * where shape names are parsed into ShapeUnitType values. drawOnStep derives a size from the smart
 * sizes, the aspect ratio and the text width rate, draws the main shape, then draws each sub
 * object as a shape with its own alignment. It restores the paint color and style it changes.
 */
package com.syritec.macbook.styleengine.DataStructure.GraphicsObject

import android.graphics.Paint
import android.graphics.Path
import com.dd.plist.NSArray
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.TextDrawingStep
import com.syritec.macbook.styleengine.DataStructure.rectF
import com.syritec.macbook.styleengine.Extensions.translate
import com.syritec.macbook.styleengine.StyleEngine.InvAlgMap
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.min

class ShapeUnit: BaseGraphicObject() {
    var smartSpecialSize = CGSize.zero
    var shapeType: ShapeUnitType = ShapeUnitType.rect
    var radius: Float = 0.0f
    /**
     * Width-to-height ratio used to fill in a smart size dimension that is zero.
     */
    var aspect: Float = 0.0f // keep with smartImageSize
    var smartMinorSize = CGSize.zero

    /**
     * A String maps to one type by lowercasing its first letter, so "BorderRect" becomes
     * borderRect. An NSString gives one type, an NSArray gives a List of types, and anything else
     * gives rect. Names that match no type become rect.
     */
    private fun GetShapeValueFromObj(obj: Any): Any {
        if (obj is String) {
            return try {
                ShapeUnitType.valueOf(obj.decapitalize())
            } catch (e: Exception) {
                ShapeUnitType.rect
            }
        }
        if (obj !is NSString && obj !is NSArray) return ShapeUnitType.rect
        val list: List<Any> = ArrayList<Any>().apply {
            if (obj is NSString) add(obj)
            if (obj is NSArray) addAll(obj.array)
        }
        val shapeTypeList = list.mapNotNull {
            if (it is NSString) {
                try {
                    ShapeUnitType.valueOf(it.content.decapitalize())
                } catch (e: Exception) {
                    println(it.content); ShapeUnitType.rect
                } finally {
                    ShapeUnitType.rect
                }
            } else null
        }
        return if (obj is NSArray) shapeTypeList else shapeTypeList.firstOrNull()?: obj
    }

    override fun setValueForKey(value: Any, key: String) {
        // The Shape key is an alias for ShapeType, and its value is converted to shape types
        // before it is stored.
        var vk = if (key == "Shape") "ShapeType" else key
        super.setValueForKey(if (vk == "ShapeType") GetShapeValueFromObj(value) else value, vk)
    }

    override fun drawOnStep(step: BaseDrawingStep, rect: CGRect) {
        super.drawOnStep(step, rect)
        var size = this.generateImgSizeFromBound(rect.size)
        when (this.alignment) {
            GraphicUnitAlignment.fitWidthStrectHeight, GraphicUnitAlignment.fitHeightStrectWidth, GraphicUnitAlignment.fullFill -> size = rect.size
            else -> {}
        }
        // With an aspect of 2, smart width 0 and a size height of 20, the width becomes 40; this
        // happens only for alignments in the center..centerLeft ordinal range.
        if (aspect != 0.0f) {
            when (this.alignment) {
                in GraphicUnitAlignment.center..GraphicUnitAlignment.centerLeft ->
                {
                    if (smartImageSize.width == 0.0f && smartImageSize.height != 0.0f) size.width = size.height * aspect
                    if (smartImageSize.height == 0.0f && smartImageSize.width != 0.0f) size.height = size.width / aspect
                }
                else -> {}
            }
        }
        // The width is the given fraction of the frame minus the parent text width, and it is
        // halved when sub objects share the space. With rate 0.8, a 200 frame and 100 text, the
        // width is 60, or 30 with sub objects. A result that is not positive keeps the earlier
        // width.
        if (imageAndTextFullFillWidthRate > 0.0f) {
            var fFillWidth = imageAndTextFullFillWidthRate * rect.size.width - this.parentTextBounce.width
            if (subObjects?.let { it.size > 0 } == true) fFillWidth /= 2.0f
            if (fFillWidth > 0.0f) {
                size.width = fFillWidth
            }
        }
        val c = step.paint.color
        val style = step.paint.style
        drawShape(shapeType, size, alignment, step, rect)
        // draw sub objects
        if (secondSmartImageSize != CGSize.zero) size = this.generateFromSmartSizeFromOrgSize(secondSmartImageSize, rect.size)
        if (this.subObjectInvertedColor) step.config?.let { step.paint.color = it.requestInvertedColor(step.paint.color) }
        // A sub object whose value parses to a List rather than one type falls back to rect
        // through the safe cast.
        subObjects?.let { list ->
            val subAligns = list.mapIndexed { index, _ ->
                if (index == 0) InvAlgMap[alignment.ordinal]
                else GraphicUnitAlignment.center
            }
            list.forEachIndexed { index, it ->
                drawShape(GetShapeValueFromObj(it) as? ShapeUnitType ?: ShapeUnitType.rect, size, subAligns[index], step, rect)
            }
        }
        step.paint.color = c
        step.paint.style = style
    }

    private fun drawShape(shapeType: ShapeUnitType, size: CGSize, alignment: GraphicUnitAlignment, onStep: BaseDrawingStep, bigFrame: CGRect) {
        val canvas = onStep.canvas?:return
        val paint = onStep.paint
        val rect = this.graphicObjectFrameOnStepFrame(size, bigFrame, alignment)
        // Only rect, eclipse, curveText and borderRect draw anything; all other types are ignored.
        when (shapeType) {
            ShapeUnitType.rect -> { canvas.drawRoundRect(rect.rectF, radius, radius, paint)}
            ShapeUnitType.eclipse -> canvas.drawOval(rect.rectF, paint)
            ShapeUnitType.curveText -> {
                // The arc needs a linked TextDrawingStep with a nonzero curve and a text height of
                // at least minHeight.
                val textStep = onStep.stepLinker?.get()?: return
                if (textStep is TextDrawingStep) {
                    if (textStep.curveText == 0.0f) return
                    if (textStep.textBound.height < minHeight) return
                    val cw = textStep.curveTextW
                    val cr = textStep.curveTextR
                    val ct = textStep.curveText
                    // The circle center lies below the text for a positive curve and above it for
                    // a negative one. With height 40, radius 100 and curve 10 the center y is 130;
                    // with curve -10 it is -90.
                    val offSetY = if (ct >= 0.0f) textStep.textBound.height + cr - ct else -(cr - abs(ct))
                    val center = CGPoint((0.5 * textStep.textBound.width).toFloat(), offSetY)
                    // The half-angle comes from the chord: sin = width / (2·radius). It is clamped
                    // to [-1, 1] so that asin stays defined; a width of 100 and a radius of 100
                    // give 0.5, which is -30°.
                    var sinValue = cw / (2 * cr)
                    if (sinValue > 1.0f) sinValue = 1.0f
                    else if (sinValue < -1.0f) sinValue = -1.0f
                    val angleRadians: Float = -asin(sinValue)
                    canvas.save()
                    // Drawing moves into the text step's coordinates relative to this step's
                    // frame, and restore undoes the move.
                    canvas.translate(textStep.orgFrame.origin.minus(onStep.orgFrame.origin))
                    var r = this.radius
                    // Top alignments on a positive curve, or bottom alignments on a negative one,
                    // push the arc past the text height; otherwise the radius offset flips inward.
                    val height = when (alignment) {
                        GraphicUnitAlignment.topCenter, GraphicUnitAlignment.topLeft, GraphicUnitAlignment.topRight -> if (textStep.curveText > 0.0f) textStep.sizeOfText().height else { r = -r; 0.0f }
                        GraphicUnitAlignment.bottomLeft, GraphicUnitAlignment.bottomCenter, GraphicUnitAlignment.bottomRight -> if (textStep.curveText < 0.0f) textStep.sizeOfText().height else { r = -r; 0.0f }
                        else -> 0.0f
                    }
                    paint.strokeWidth = if (smartImageSize.height == 0.0f) size.width else size.height
                    // Only the stroke width takes the curve's sign: radius 100, height 0, r 5,
                    // stroke 4 and a positive curve give 109.
                    val realR = cr + height + r + paint.strokeWidth  * if (ct>0.0f) 1.0f else -1.0f// margin
                    val cvsPath = Path()
                    val circularRect = CGRect(center.x - realR, center.y - realR, 2 * realR, 2 * realR).rectF
                    paint.style = Paint.Style.STROKE
                    val pi = Math.PI
                    // The arc is centered at -90° (top) for a positive curve and +90° otherwise.
                    // At -30°, it starts at -120° and sweeps 60°.
                    cvsPath.addArc(circularRect, Math.toDegrees(angleRadians + pi/2 * (if (ct>0.0f) -1.0 else 1.0)).toFloat(), Math.toDegrees(abs(2*angleRadians).toDouble()).toFloat())
                    canvas.drawPath(cvsPath, paint)
                    canvas.restore()
                }
            }
            ShapeUnitType.borderRect -> {
                // The frame is inset by half the line width on each side, so the stroke, which is
                // centered on the path, stays inside it. A 100x50 frame with size 6x4 gets a line
                // width of 4 and becomes 96x46, offset by 2.
                val lineWidth = min(size.width, size.height)
                paint.strokeWidth = lineWidth
                paint.style = Paint.Style.STROKE
                bigFrame.width -= lineWidth
                bigFrame.height -= lineWidth
                bigFrame.x += lineWidth / 2.0f
                bigFrame.y += lineWidth / 2.0f
                canvas.drawRoundRect(bigFrame.rectF, radius, radius, paint)
            }
            else -> {}
        }
    }
}
