package com.syritec.macbook.styleengine.Views.Utils

import android.view.MotionEvent
import kotlin.math.atan2

/**
 * Follows the line through the first two pointers down and reports, in degrees, how far it has
 * turned since the second pointer went down. The gesture ends when either of them lifts; the next
 * one starts with a new first touch.
 */
class RotationGestureDetector(private val listener: OnRotationGestureListener) {

    interface OnRotationGestureListener {
        fun OnBeginRotation()
        fun OnRotation(rotationDetector: RotationGestureDetector)
        fun OnEndRotation()
    }

    /**
     * Turn since the gesture began, in [-180, 180); counter-clockwise on screen is positive.
     */
    var angle = 0f
        private set

    private var firstId = MotionEvent.INVALID_POINTER_ID
    private var secondId = MotionEvent.INVALID_POINTER_ID
    private var startAngle = 0f

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> firstId = event.getPointerId(event.actionIndex)
            MotionEvent.ACTION_POINTER_DOWN -> if (firstId != MotionEvent.INVALID_POINTER_ID && secondId == MotionEvent.INVALID_POINTER_ID) {
                secondId = event.getPointerId(event.actionIndex)
                startAngle = lineAngle(event) ?: 0f
                angle = 0f
                listener.OnBeginRotation()
            }
            MotionEvent.ACTION_MOVE -> if (secondId != MotionEvent.INVALID_POINTER_ID) lineAngle(event)?.let {
                angle = (startAngle - it + 540f) % 360f - 180f
                listener.OnRotation(this)
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val liftedId = event.getPointerId(event.actionIndex)
                if (event.actionMasked != MotionEvent.ACTION_POINTER_UP || liftedId == firstId || liftedId == secondId) {
                    if (secondId != MotionEvent.INVALID_POINTER_ID) listener.OnEndRotation()
                    firstId = MotionEvent.INVALID_POINTER_ID
                    secondId = MotionEvent.INVALID_POINTER_ID
                }
            }
        }
        return true
    }

    // Angle in degrees of the line from the first pointer to the second, in screen coordinates.
    private fun lineAngle(event: MotionEvent): Float? {
        val first = event.findPointerIndex(firstId)
        val second = event.findPointerIndex(secondId)
        if (first < 0 || second < 0) return null
        return Math.toDegrees(atan2((event.getY(second) - event.getY(first)).toDouble(),
            (event.getX(second) - event.getX(first)).toDouble())).toFloat()
    }
}
