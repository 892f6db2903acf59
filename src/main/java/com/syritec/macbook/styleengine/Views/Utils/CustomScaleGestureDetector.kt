package com.syritec.macbook.styleengine.Views.Utils

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.hypot

/**
 * Pinch detector: the span is the mean distance of the pointers from their focus (their centroid)
 * times two, and the scale factor is the current span over the span last accepted by onScale.
 * Adding or lifting a pointer ends the gesture and starts it again with the pointers left.
 */
class CustomScaleGestureDetector(context: Context, private val listener: SimpleOnScaleGestureListener) {

    open class SimpleOnScaleGestureListener {
        open fun onScaleBegin(detector: CustomScaleGestureDetector): Boolean = true
        open fun onScale(detector: CustomScaleGestureDetector): Boolean = false
        open fun onScaleEnd(detector: CustomScaleGestureDetector) {}
    }

    // Pointers closer together than this give too unsteady a ratio to scale with.
    private val minSpan = ViewConfiguration.get(context).scaledTouchSlop * 2f
    private var previousSpan = 0f
    private var currentSpan = 0f
    private var inProgress = false

    val scaleFactor: Float
        get() = if (previousSpan > 0f) currentSpan / previousSpan else 1f

    fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        // A lifting pointer no longer counts.
        val skip = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        val count = event.pointerCount - if (skip >= 0) 1 else 0
        if (action != MotionEvent.ACTION_MOVE && inProgress) {
            inProgress = false
            listener.onScaleEnd(this)
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || count < 2) return true

        var focusX = 0f
        var focusY = 0f
        for (i in 0 until event.pointerCount) if (i != skip) {
            focusX += event.getX(i) / count
            focusY += event.getY(i) / count
        }
        var span = 0f
        for (i in 0 until event.pointerCount) if (i != skip) span += 2 * hypot(event.getX(i) - focusX, event.getY(i) - focusY) / count

        currentSpan = span
        if (!inProgress) {
            if (span >= minSpan) {
                previousSpan = span
                inProgress = listener.onScaleBegin(this)
            }
        } else if (listener.onScale(this)) {
            previousSpan = span
        }
        return true
    }
}
