/*
 * Draws a horizontal brightness slider: a rounded track shaded from black to full brightness of
 * one hue and saturation, with a round thumb that the user drags along it. The brightness field is
 * the single state that everything reads: onLayout turns it into the thumb position, the thumb's
 * inner fill is drawn from it, and progress exposes it. Touches go through panGesture to
 * onSliderPan, which updates brightness, asks for a new layout and redraw, and reports the value
 * to the weakly held listener. Call setColors to change the hue and saturation, which also
 * rebuilds the two gradient end colours.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.core.view.GestureDetectorCompat

import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.Extensions.clamp
import com.syritec.macbook.styleengine.Views.DrawingView
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

class GradientSlider(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), DrawingView.DrawingViewDelegation {

    interface GradientSliderDelegate {
        fun onSliderChanged(progress:Float)
    }

    private val backgroundView : DrawingView
    private val thumbView : DrawingView
    private val sliderHeight : Float = getDpToPixel(7f)
    private val sliderThumbRadius : Float = getDpToPixel(12f)
    var listener : WeakReference<GradientSliderDelegate>? = null
    private val padding : Int

    /**
     * Hue, saturation and brightness in Color.HSVToColor ranges; brightness is also the thumb's
     * fraction along the track.
     */
    private var hue:Float = 0f
    private var saturation:Float = 0f
    private var brightness:Float = 0.5f
    private var startColor = Color.RED
    private var endColor = Color.BLUE

    /**
     * RGB channels from HSVToColor scale linearly with value, so this matches, up to rounding, the
     * gradient colour under the thumb.
     */
    private val progressColor:Int
        get() = Color.HSVToColor(floatArrayOf(hue, saturation, brightness))

    /**
     * Setting progress moves the thumb but does not call the listener; only dragging does.
     */
    var progress: Float
        get() = brightness
        set(value) {
            brightness = value.clamp(0f, 1f)
            // The thumb is placed in onLayout and its fill follows brightness.
            requestLayout()
            thumbView.invalidate()
        }


    /**
     * Passing null for brightness keeps the current thumb position.
     */
    fun setColors(hue:Float, saturation:Float, brightness : Float? = null){
        this.hue = hue
        this.saturation = saturation
        startColor = Color.HSVToColor(floatArrayOf(hue, saturation, 0f))
        endColor = Color.HSVToColor(floatArrayOf(hue, saturation, 1f))
        brightness?.let {
            this.brightness = it
        }

        // Before the first layout there is nothing to redraw, and the coming layout pass places
        // the thumb anyway.
        if (width > 0 && height > 0) {
            requestLayout()
            backgroundView.invalidate()
            thumbView.invalidate()
        }
    }

    /**
     * Centres the track vertically in the view.
     */
    private val sliderTop : Float
        get() = (height - sliderHeight) / 2f

    /**
     * The track is inset by padding on both sides so the thumb has room at either end.
     */
    private val sliderLeft : Int
        get() = padding

    private val sliderRight : Int
        get() = width - padding

    private val sliderBottom : Float
        get() = sliderTop + sliderHeight

    private val sliderWidth : Int
        get() = sliderRight - sliderLeft


    init {
        // Lets the thumb draw past this view's edges. At brightness 0 its left edge is 10dp − 12dp
        // = −2dp.
        clipChildren = false
        backgroundView = DrawingView(context)
        addView(backgroundView)
        thumbView = DrawingView(context)
        addView(thumbView)
        padding = getDpToPixel(10f).roundToInt()

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Places the track and then the thumb, centred at brightness along the track. For example,
        // padding 30 and width 260 give sliderWidth 200, so brightness 0.5 puts the centre at x =
        // 130.
        backgroundView.layout(sliderLeft, sliderTop.roundToInt(), sliderRight, sliderBottom.roundToInt())

        val x = sliderLeft + sliderWidth * brightness
        val y = sliderTop + sliderHeight * 0.5f
        thumbView.layout(
                (x - sliderThumbRadius).roundToInt(),
                (y - sliderThumbRadius).roundToInt(),
                (x + sliderThumbRadius).roundToInt(),
                (y + sliderThumbRadius).roundToInt()

        )
    }

     private val panGesture : GestureDetectorCompat = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            // Returning true claims the touch sequence, so later move events reach onScroll.
            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                onSliderPan(distanceX, distanceY)
                return true
            }

        }
    )


    /**
     * A null event is not consumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            return panGesture.onTouchEvent(it)
        }
        return false
    }

    private fun onSliderPan(distanceX: Float, distanceY: Float) {
        // distanceX is the previous x minus the current x, so a drag to the right is negative and
        // raises brightness. With sliderWidth 200, a 20px drag to the right adds 0.1.
        brightness -= distanceX / sliderWidth
        brightness = brightness.clamp(0f, 1f)
        // The thumb is positioned in onLayout, so moving it needs a layout pass, and its fill
        // follows brightness, so it is redrawn too.
        requestLayout()
        thumbView.invalidate()

        listener?.let {
            it.get()?.onSliderChanged(brightness)
        }
    }


    /**
     * One paint routine serves both child views and tells them apart by identity. Both drawings
     * are in the child's own coordinates, starting at (0, 0).
     */
    override fun draw(canvas: Canvas, paint: Paint, rect: CGRect, view: DrawingView) {
        if (view == backgroundView) {
            with(paint) {
                shader = LinearGradient(0f, 0f, rect.width, 0f, startColor, endColor, Shader.TileMode.CLAMP)
            }
            val trackRect = RectF(0f, 0f, rect.width, rect.height)
            // A corner radius of half the height gives the track fully round ends.
            canvas.drawRoundRect(trackRect, rect.height/2f, rect.height/2f, paint)
        }
        else if (view == thumbView) {
            paint.strokeWidth = 4f
            paint.color = Color.LTGRAY
            paint.style = Paint.Style.STROKE
            // The stroke is centred on its path, so a radius reduced by half the stroke width
            // keeps the ring's outer edge at sliderThumbRadius.
            canvas.drawCircle(rect.width/2f, rect.height/2f, sliderThumbRadius - paint.strokeWidth/2f, paint)

            val innerRadius = sliderThumbRadius - paint.strokeWidth
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            canvas.drawCircle(rect.width/2f, rect.height/2f, innerRadius, paint)

            paint.color = progressColor
            // The coloured dot leaves a 6px white ring inside the grey border.
            canvas.drawCircle(rect.width/2f, rect.height/2f, innerRadius - 6f, paint)
        }
    }

}
