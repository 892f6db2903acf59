/*
 * A bare view with no drawing of its own: after the normal draw it hands its canvas, shared paint,
 * size rect and itself to a parent implementing DrawingViewDelegation. onSizeChanged keeps the
 * rect in step with the view size, and blend-mode drawing switches a software layer on or off.
 */
package com.syritec.macbook.styleengine.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewParent

import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.Extensions.MyPaint

/**
 * The view for stroke drawing
 */

class DrawingView : View
{
    interface DrawingViewDelegation
    {
        //Draw the stroke with given parameters
        fun draw(canvas: Canvas, paint: Paint, rect: CGRect, view: DrawingView)
    }

    private var drawRect : CGRect = CGRect.zero

    val paint = MyPaint()

    // Captured at construction, so turning blend mode off restores the original layer type.
    private val defaultLayerType : Int = layerType

    constructor(context: Context) : super(context) {}


    /* Layer rendering for blending mode */
    fun enableBlendModeDrawing(enable: Boolean)
    {
        if (enable)
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
        else
            setLayerType(defaultLayerType, null)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        super.onSizeChanged(w, h, oldw, oldh)

        drawRect.width = w.toFloat()
        drawRect.height = h.toFloat()
    }


    override fun draw(canvas: Canvas?)
    {
        super.draw(canvas)
        // A null canvas ends the pass after super.draw, and a parent without the interface gets
        // nothing to draw.
        var localCanvas: Canvas = canvas ?: return

        val parentView: ViewParent? = parent
        if (parentView is DrawingViewDelegation)
        {
            parentView.draw(localCanvas, paint, drawRect, this)
        }

    }



}
