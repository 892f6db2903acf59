/*
 * Provides an abstract view group for style views that draws nothing itself and computes its full
 * transform. That transform is the view's own matrix followed by an optional static transform that
 * subclasses may supply. convertRectToParent uses it to map a local rectangle's corners into
 * parent coordinates.
 */
package com.syritec.macbook.styleengine.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.ViewGroup

import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.applyVertexMatrix

abstract class BaseStyleView(context: Context) : ViewGroup(context), DrawingView.DrawingViewDelegation, ViewSupportStaticTransform {

    open override val staticTransform: Matrix?
        get() = null

    init {
        // Lets children draw outside this group's bounds.
        clipChildren = false
    }

    protected val viewInvertedMatrix: Matrix
        get() = viewFinalMatrix.invertClone()

    // Nothing to draw by default
    override fun draw(canvas: Canvas, paint: Paint, rect: CGRect, view: DrawingView) {
    }

    protected val viewFinalMatrix: Matrix
        get() {
            val finalMatrix = Matrix(matrix)
            val transform = staticTransform
            if (transform != null) {
                // Because of postConcat, the static transform applies after the view's own matrix.
                finalMatrix.postConcat(transform)
            }
            return finalMatrix
        }

    fun convertRectToParent(rect: CGRect): List<CGPoint> {
        val matrix = viewFinalMatrix
        val points = rect.applyVertexMatrix(matrix)
        points.forEach {
            // Corner points are changed in place, shifted by this view's left and top offset
            // within its parent.
            it.x += left
            it.y += top
        }
        return points
    }
}
