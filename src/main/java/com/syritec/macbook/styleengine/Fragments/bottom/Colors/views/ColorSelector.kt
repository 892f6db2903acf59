/*
 * Shows a hue–saturation picker: an image of the colour map fills the view and a round paddle
 * marks the picked point. Taps and drags on the background reach this class through
 * ColorBackgroundDelegate. Each one clamps the paddle into the view, lays it out again, redraws it
 * and reports hue and saturation to the weakly held listener. Hue grows from 0 to 360 left to
 * right, and saturation falls from 1 at the top to 0 at the bottom; both are read back from the
 * paddle position. The paddle is painted by draw through DrawingViewDelegation.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.Extensions.clamp
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.DrawingView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class ColorSelector(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    DrawingView.DrawingViewDelegation , ColorSelectorBackground.ColorBackgroundDelegate {

    /**
     * Receives hue in degrees and saturation from 0 to 1 after each tap or drag, but not after
     * setColor.
     */
    interface ColorSelectorDelegate {
        fun colorDidChanged(hue : Float , saturation : Float)
    }

    //UI元件
    private val colorBackgroundView : ColorSelectorBackground
    private val paddleView       : DrawingView
    /**
     * Half the paddle's side in pixels; onLayout sizes the paddle view to twice this.
     */
    private val paddleRadius : Float


    //屬性宣告
    private val paddlePos : CGPoint

    //結構元件
    var listener : WeakReference<ColorSelectorDelegate>? = null
        set(value) {
            field = value
        }

    /**
     * These fields only place the paddle in onSizeChanged; setColor and touches keep them. The
     * public getters read the paddle position instead.
     */
    private var _hue : Float = 0.0f
    private var _saturation : Float = 0.0f

    //屬性監聽
    var currentHue : Float
        get() {
            // With the paddle at x 150 in a 300-wide view this gives 180 degrees.
            return (paddlePos.x / this.width) * 360
        }
        set(newValue) {
            _hue = newValue
        }


    var currentSaturation: Float
        get() {
            // With the paddle at y 75 in a 300-high view this gives 0.75.
            return  1f - paddlePos.y / this.height
        }
        set(newValue) {
            _saturation = newValue
        }

    /**
     * Brightness is fixed at 1, so the paddle's centre shows the picked hue and saturation.
     */
    private val currentColor
        get() = Color.HSVToColor(floatArrayOf(currentHue, currentSaturation , 1f))


    init {
        paddlePos = CGPoint(0f,0f)
        paddleRadius = 70f

        colorBackgroundView = ColorSelectorBackground(context)
        colorBackgroundView.setImageResource(R.drawable.colormap)
        colorBackgroundView.scaleType = ImageView.ScaleType.FIT_XY
        colorBackgroundView.listener = WeakReference(this)

        paddleView = DrawingView(context)
        
        
        addView(colorBackgroundView)
        addView(paddleView)
    }


    fun setColor(hue : Float , saturation : Float)
    {
        currentHue = hue
        currentSaturation = saturation

        // Before the first layout the size is zero, so only the stored fields change and
        // onSizeChanged places the paddle later. For hue 180 and saturation 0.25 in a 300 by 300
        // view, the paddle goes to (150, 225).
        if (width > 0 && height > 0)
        {
            paddlePos.x = (hue / 360) * width
            paddlePos.y = (1f - saturation) * height

            // requestLayout moves the paddle view to the new point; invalidate repaints its
            // colour.
            requestLayout()
            paddleView.invalidate()
        }

    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (w > 0 && h > 0)
        {
            // Places the paddle again from the stored values, so a colour set before layout, or
            // picked at another size, lands at the same relative spot.
            paddlePos.x = (_hue / 360) * width
            paddlePos.y = (1f - _saturation) * height
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        colorBackgroundView.layout(0,0,right - left,bottom - top)

        // The paddle view is centred on paddlePos: a paddle at (150, 225) with radius 70 is laid
        // out from (80, 155) to (220, 295), so it can overhang the view's edge.
        val paddleLeft = paddlePos.x - paddleRadius
        val paddleTop = paddlePos.y - paddleRadius

        paddleView.layout(paddleLeft.roundToInt(),paddleTop.roundToInt(),
                            (paddleLeft + paddleRadius * 2).roundToInt(),
                            (paddleTop + paddleRadius * 2).roundToInt())
    }



    //背景顏色變更觸發
    override fun setColorAt(px: Float, py: Float) {
        paddlePos.x = px.clamp(0f,width.toFloat())
        paddlePos.y = py.clamp(0f,height.toFloat())
        // Stores the new values so that a later size change keeps this pick.
        _hue = currentHue
        _saturation = currentSaturation

        requestLayout()
        paddleView.invalidate()

        listener?.get()?.colorDidChanged(currentHue,currentSaturation)

    }
    
    override fun panDistance(distanceX: Float, distanceY: Float) {
        // The detector's distances are the previous point minus the current one, so subtracting
        // them moves the paddle with the finger.
        paddlePos.x -= distanceX
        paddlePos.y -= distanceY

        paddlePos.x = paddlePos.x.clamp(0f,width.toFloat())
        paddlePos.y = paddlePos.y.clamp(0f,height.toFloat())
        _hue = currentHue
        _saturation = currentSaturation

        requestLayout()
        paddleView.invalidate()

        listener?.get()?.colorDidChanged(currentHue,currentSaturation)
    }

    //DrawDelegation
    override fun draw(canvas: Canvas, paint: Paint, rect: CGRect, view: DrawingView) {
        // Three nested circles are drawn: a 4-pixel grey ring at radius 68, a white disc of radius
        // 66, and the picked colour at radius 58, which leaves a white band between them.
        if (view == paddleView)
        {
            paint.strokeWidth = 4f
            paint.color = Color.LTGRAY
            paint.style = Paint.Style.STROKE

            canvas.drawCircle(rect.width / 2,rect.height / 2,paddleRadius - paint.strokeWidth / 2 ,
                paint)

            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL

            canvas.drawCircle(rect.width / 2,rect.height / 2,
                paddleRadius - paint.strokeWidth,paint)

            //顯示選中顏色內容
            paint.color = currentColor
            canvas.drawCircle(rect.width / 2,rect.height / 2,
                paddleRadius - paint.strokeWidth - 8,
                paint)
            
        }
    }
}
