/*
 * Draws a two-colour gradient bar with two draggable handle panels that set where the blend starts
 * and ends. colorPosition holds four stops, and the middle two are the handles. Dragging a handle
 * changes one stop, lays out the panels again, redraws the gradient and sends the stops to the
 * delegate. A tap on a handle, or on the solid part left of the left handle or right of the right
 * one, asks the delegate to change the start or end colour. The delegate is the hosting context
 * when it implements GradientInterpolationDelegate.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.Views.DrawingView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class GradientInterpolateView(context: Context , attrs: AttributeSet) :
        FrameLayout(context , attrs)  , DrawingView.DrawingViewDelegation
{

	interface GradientInterpolationDelegate
    {
        fun onChangeBeginColorClicked()
        fun onChangeEndColorClicked()
        fun onChangeColorLocation(positions : FloatArray)
    }
    var startColor = StyleDrawingConfig.gradientDefaultStartColor
    var endColor   = StyleDrawingConfig.gradientDefaultEndColor

    // Works with colorPosition: the start colour fills from 0 to the left handle, blends into the
    // end colour by the right handle, and the end colour fills the rest.
    val colorArray : IntArray
    get()
        {
			//最外邊兩顏色都是使用者選的顏色
            return arrayOf(startColor,startColor,endColor,endColor).toIntArray()
        }

		//由兩個定位點決定顏色範圍
    var colorPosition : FloatArray = floatArrayOf(0f,0.2f,0.8f,1f)
    
    // Smallest allowed distance between the two handles, as a fraction of the width.
    val minGradientGap = 0.1f

    //UI
    private val gradientView : DrawingView
    private val leftPanel    : View
    private val rightPanel   : View
    // Width in pixels of each handle panel; onLayout centres the panels on their stops.
    private val panelWidth = context.resources.getDimensionPixelSize(R.dimen.gradient_panel_width)

    //結構
    private val panGesture : GestureDetectorCompat
    private val listener : WeakReference<GradientInterpolationDelegate?>
    init {


        gradientView = DrawingView(context)

        leftPanel = LayoutInflater.from(context).inflate(R.layout.snip_gradient_interpolate_panel,this,false)
        rightPanel = LayoutInflater.from(context).inflate(R.layout.snip_gradient_interpolate_panel,this,false)

        // A context that is not a delegate gives an empty reference, so every callback is skipped.
        this.listener = WeakReference(context as? GradientInterpolationDelegate)



        this.addView(gradientView)
        this.addView(leftPanel)
        this.addView(rightPanel)

        panGesture = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener(){

			//創建tap event時會呼叫
            override fun onDown(e: MotionEvent?): Boolean {

				//如果找到左或右panel，就代表點在上面，指派選中元素
                if (e != null)
                {
                    // Panel bounds are in this view's coordinates, the same as the touch's, so the
                    // handle under the finger is kept for the whole gesture; a touch elsewhere
                    // sets it to null.
                    tapPanel =  if (leftPanel.containsPoint(e.x ,e.y))
                    {
                        leftPanel
                    }else if(rightPanel.containsPoint(e.x , e.y))
                    {
                        rightPanel
                    }else null
                }

				//沒有移動
                fingerMoved = false
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                fingerMoved = true


                // Without a grabbed handle the scroll returns false and nothing moves.
                tapPanel?.let {
					//將distance轉為比例
                    val widthDistanceRatio = distanceX / width
                    if (it == leftPanel)
                    {
                        colorPosition[1] = (colorPosition[1] - widthDistanceRatio).coerceAtLeast(0f)
                        // The handle stops at the view's edge, and the dragged handle is pushed
                        // back so the handles stay minGradientGap apart.
                        if (colorPosition[2] - colorPosition[1] < minGradientGap)
                        {
                            // With the right handle at 0.8, a left handle pushed to 0.75 is set
                            // back to 0.7.
                            colorPosition[1] = colorPosition[2] - minGradientGap
                        }
                    }else
                    {
                        // Any grabbed panel other than the left one drags the right stop, which is
                        // capped at 1.
                        colorPosition[2] = (colorPosition[2] - widthDistanceRatio).coerceAtMost(1f)
                        if (colorPosition[2] - colorPosition[1] < minGradientGap)
                        {
                            colorPosition[2] = colorPosition[1] + minGradientGap
                        }
                    }

                    requestLayout()
                    gradientView.invalidate()

                    // The live array is passed, so later drags change the same array the receiver
                    // holds.
                    this@GradientInterpolateView.listener.get()?.onChangeColorLocation(this@GradientInterpolateView.colorPosition)

                    return true
                } ?: return false
            }

        })
        
    }

    //判斷finger移動
    private var fingerMoved = false
    private var tapPanel : View? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (index in 0 until this.childCount){
            val view = this.getChildAt(index)

            if (view == gradientView)
            {
                view.layout(0,0,r-l,b-t)
            }else if (view == leftPanel)
            {
				//計算各自要移至的位置，將這三個物體放至他們搬風格要求的地方
                val leftPos = colorPosition[1] * (r-l) - panelWidth / 2f
                // With width 400 and the left stop at 0.2, the panel is centred on x 80 and spans
                // the full height.
                view.layout(leftPos.roundToInt() ,0,leftPos.roundToInt()+panelWidth,b - t)

            } else if (view == rightPanel)
            {
                val rightPos = colorPosition[2] * (r-l) - panelWidth / 2f
                view.layout(rightPos.roundToInt() ,0,rightPos.roundToInt()+panelWidth,b - t)
            }
        }
    }

	//點擊調色盤
    override fun onTouchEvent(event: MotionEvent?): Boolean {
		
        //取得 event
        val result : Boolean? = event?.let {
            panGesture.onTouchEvent(it)
        }

        event?.let {
            // A cancelled touch, such as one a parent took over, is no tap.
            if (it.actionMasked == MotionEvent.ACTION_UP && !fingerMoved)
            {
                if (tapPanel == leftPanel)
                {
                    this.listener.get()?.onChangeBeginColorClicked()
                }else if (tapPanel == rightPanel)
                {
                    this.listener.get()?.onChangeEndColorClicked()
                }else
                {
					//計算點擊座標對整個view的比例
                    val ratio = it.x / width
                    // A tap at x 40 of 400 gives 0.1, at or left of the left stop, so the start
                    // colour is requested; a tap between the handles does nothing.
                    if (ratio <= this.colorPosition[1])
                    {
						//點擊開始顏色
                        this.listener.get()?.onChangeBeginColorClicked()
                    }else if (ratio >= this.colorPosition[2])
                    {
                        this.listener.get()?.onChangeEndColorClicked()
                    }
                }
            }
        }


        return result ?: false
    }


	//DrawDelegation
    override fun draw(canvas: Canvas, paint: Paint, rect: CGRect, view: DrawingView) {
        // A new shader is built on each draw, so any colour or stop change shows at once; CLAMP
        // extends the end colours past the outer stops.
        paint.shader = LinearGradient(0f,0f,
            rect.width,0f,
            this.colorArray,this.colorPosition, Shader.TileMode.CLAMP)
        canvas.drawPaint(paint)
    }
}

/**
 * Tests a point in the parent's coordinates against the view's bounds, with the edges counted as
 * inside.
 */
fun View.containsPoint(x : Float, y : Float) : Boolean {
    if (x < this.left)
    {
        return false
    }
    if (y < this.top)
    {
        return false
    }

    if (x > this.right)
    {
        return false
    }

    if (y > this.bottom)
    {
        return false
    }


    return true
}
