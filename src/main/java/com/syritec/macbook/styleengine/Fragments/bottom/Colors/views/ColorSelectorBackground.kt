/*
 * Turns touches on the colour map image into calls on a weakly held ColorBackgroundDelegate. A
 * drag reports each scroll step's distance, and a touch that never scrolled reports its point when
 * it is lifted. A gesture detector tracks whether the current touch has moved, and onTouchEvent
 * reads that flag after passing each event to it.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GestureDetectorCompat
import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
class ColorSelectorBackground(context: Context) : AppCompatImageView(context) {

    //結構元件
    var listener : WeakReference<ColorBackgroundDelegate>? = null
        set(value){
            field = value
        }

    private val panGesture : GestureDetectorCompat

    private var fingerMoved = false

    interface ColorBackgroundDelegate {
        fun setColorAt(px : Float , py :Float)
        fun panDistance(distanceX: Float , distanceY: Float)

    }

    init {
        panGesture = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true claims the touch, so the later move and up events reach this view.
            override fun onDown(e: MotionEvent?): Boolean {
                fingerMoved = false
                return true
            }


            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                // Any scroll marks the touch as a drag, so its up event sends no point.
                fingerMoved = true
                listener?.get()?.panDistance(distanceX,distanceY)
                return true
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The detector runs first so that fingerMoved already reflects this event.
        val result : Boolean? = event?.let { panGesture.onTouchEvent(it) }
        event?.let {
            // A touch that never scrolled counts as a tap and reports its point on up; a cancelled
            // touch reports nothing. Drags report only distances.
            if (it.actionMasked == MotionEvent.ACTION_UP &&
                !this.fingerMoved)
            {
                listener?.get()?.setColorAt(it.x,it.y)
            }
        }

        return result ?: false
    }
    
}
