package com.syritec.macbook.styleengine.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Transformation

import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.applyVertexMatrix
import com.syritec.macbook.styleengine.DataStructure.IsPointInRectangle
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.DataStructure.rotate
import com.syritec.macbook.styleengine.DataStructure.scale
import com.syritec.macbook.styleengine.DataStructure.translate
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.StyleEngine.setCanvas
import com.syritec.macbook.styleengine.Views.Utils.dpToPixel

import kotlin.math.roundToInt

/**
 * A single group or character draw view.
 * When input, it will automatically draw itself with bounds.
 */

class StepDrawingView constructor(context: Context, @JvmField val step: BaseDrawingStep, val config: StyleDrawingConfig = StyleDrawingConfig.sharedConfig) : BaseStyleView(context), DrawingView.DrawingViewDelegation
{
    //Actual size of the step scaled for view display
    private var realSize : CGSize = CGSize.zero

    //Expanded size for view display with scaled actual size
    private var expandSize : CGSize = CGSize.zero

    //Drawing and border indicator views
    private val drawingView : DrawingView
    private val borderView : DrawingView

    private val borderGap : Float = 10f.dpToPixel

    fun getStep(): BaseDrawingStep = step

    init
    {
        drawingView = DrawingView(context)
        borderView = DrawingView(context)
        this.addView(drawingView)
        this.addView(borderView)
        // Hidden until setAsSelected(true).
        borderView.visibility = View.INVISIBLE
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
    {
        val w: Int = r - l
        val h: Int = b - t
        drawingView.layout(0, 0, w, h)

        //Center the border view around the real size
        val borderLeft = ((w - realSize.width) / 2 - borderGap).roundToInt()
        // The border hugs realSize with borderGap on each side: w = 300, realSize.width = 200, gap
        // 10 gives left 40, right 260.
        val borderTop = ((h - realSize.height) / 2 - borderGap).roundToInt()
        borderView.layout(borderLeft, borderTop, w - borderLeft, h - borderTop)
    }

    fun refreshFrame(transx : Float, transy : Float)
    {
        //Actual size of the drawing
        realSize = step.orgBound * config.standardViewScale

        //Calculate the scaled display frame, expanded for the view
        //Remember this size for the transform of matrix
        val screenFrame = step.orgFrame.scale(config.standardViewScale).scaleAtCenter(config.expandSizeView)
        expandSize = screenFrame.size

        //Refresh frame
        val frameRect = screenFrame.getRectF()
        layout(frameRect.left + transx, frameRect.top + transy, frameRect.right + transx, frameRect.bottom + transy)
    }

    private fun layout(l : Float, t : Float, r : Float, b : Float)
    {
        super.layout(l.roundToInt(), t.roundToInt(), r.roundToInt(), b.roundToInt())
    }

    fun refreshTransform(transform : Transformation)
    {
        // Replaces the whole matrix of transform, dropping whatever it held.
        transform.matrix.set( buildStaticMatrix(true) )
    }

    private fun buildStaticMatrix(addPadding : Boolean) : Matrix
    {
        //Build static transform matrix
        val matrix = Matrix()

        //Basic transform of the step
        matrix.translate(step.userTranslate * config.standardViewScale)

        //First translate to match expand size
        val paddingSize = (expandSize - realSize) / 2f
        if(addPadding)
            matrix.translate(paddingSize)

        //Apply the original rotate of steps
        matrix.rotate(step.orgRotate)

        //Reset original padding, to set scale and rotate center of parent
        if(addPadding)
            matrix.translate(-paddingSize.width, -paddingSize.height)

        //Then set rotate and scale of user
        matrix.translate(width / 2f, height / 2f)
        matrix.rotate(step.userRotate)
        matrix.scale(step.userScale)
        matrix.translate(-width / 2f, -height / 2f)

        return matrix
    }


    private fun getRealRect() : List<CGPoint>
    {
        val paddingSize = (expandSize - realSize) / 2f
        val realRect = CGRect(paddingSize.width, paddingSize.height, realSize)

        // The corners take the same matrix as the drawing. applyVertexMatrix maps about the rect's
        // centre, so the matrix is moved by that centre first to map the corners as drawn.
        val matrix = buildStaticMatrix(true)
        val center = realRect.center
        matrix.preTranslate(center.x, center.y)
        matrix.postTranslate(-center.x, -center.y)
        return realRect.applyVertexMatrix(matrix)
    }

    /**
     * Get the real display rectangle vertexes relative to parent view
     */
    fun realRectInParentView() : List<CGPoint>
    {
        val points = getRealRect()
        points.forEach { it.x += this.left.toFloat(); it.y += this.top.toFloat() }
        return points
    }

    fun containsPoint(p : CGPoint) : Boolean
    {
        val points = getRealRect()
        // p is in parent coordinates; shifting by left and top matches the view-local points from
        // getRealRect.
        val point = CGPoint(p.x - left, p.y - top)
        return IsPointInRectangle(point, points)
    }

    fun redisplayOnColorChanged()
    {
        drawingView.invalidate()
    }

    fun setAsSelected(selected: Boolean)
    {
        borderView.visibility = if(selected) View.VISIBLE else View.INVISIBLE
    }

    //Draw delegation
    override fun draw(canvas: Canvas, paint: Paint, rect: CGRect, view: DrawingView)
    {
        if (view === drawingView) //Draw the step into the drawing view
        {
            drawStepView(canvas, paint, rect)
        }
        else if (view === borderView) //Draw the selection border
        {
            drawBorderView(canvas, paint, rect)
        }
    }

    private fun drawStepView(canvas: Canvas, paint: Paint, rect: CGRect)
    {
        //Setup canvas for drawing
        step.setCanvas(canvas, config)
        // The view's static matrix already carries the original rotate and the user transform, and
        // its layout the original position, so the step skips them here.
        step.disableOrgRotate = true
        step.disableOrgTranslate = true
        step.enableUserControl = false

        //Draw the step itself as indication mode
        val indicationMode = config.indicationMode
        // config may be the shared instance, so indicationMode and internalOutputAlpha are saved
        // here and restored after the draw.
        val internalOutputAlpha = config.internalOutputAlpha
        config.indicationMode = true
        config.internalOutputAlpha = 1f
        val paddingSize = (expandSize - realSize) / 2f
        canvas.save()
        // Canvas calls pre-concat, so the step is scaled first and the padding is added unscaled.
        // With scale 2 and padding 20 x 20, step point (10, 5) lands at (40, 30).
        canvas.translate(paddingSize.width, paddingSize.height)
        canvas.scale(config.standardViewScale, config.standardViewScale)
        step.draw()
        canvas.restore()
        step.disableOrgRotate = false
        step.disableOrgTranslate = false
        step.enableUserControl = true
        config.indicationMode = indicationMode
        config.internalOutputAlpha = internalOutputAlpha

        //Callback to style view for responding
        val styleDrawingView = parent
        if (styleDrawingView is ChildViewRenderingDelegate)
        {
            styleDrawingView.childViewRenderingCompleted(this)
        }
    }

    private fun drawBorderView(canvas: Canvas, paint: Paint, rect: CGRect)
    {
        val strokeWidth = 5f.dpToPixel
        paint.color = Color.WHITE
        // Set after color, because assigning color also overwrites alpha; 255 x 0.6 rounds to 153.
        paint.alpha = (255f * 0.6f).roundToInt()
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        //Draw square on border
        canvas.drawRect(RectF(rect.x + strokeWidth/2, rect.y + strokeWidth/2, rect.right - strokeWidth/2, rect.bottom - strokeWidth/2), paint)
    }

    override fun hasOverlappingRendering(): Boolean
    {
        // False lets the framework apply view alpha without an offscreen buffer for this view.
        return false
    }
}
