/*
 * A test view that loads a shared StyleTextEngine and StyleDrawingConfig, a typeface from assets
 * and a style plist, then paints a fixed caption at its centre. The constructor sets up the engine
 * before generateSteps can size the config to the screen and store the engine's output in res.
 * randomDraw regenerates and repaints, drawOnly only repaints, and setupNewStyle swaps the
 * engine's style without repainting. A draw pass needs res set, paints a grey background, a red
 * centre cross and a bordered, doubled caption, then reports the first such pass to a
 * ChildViewRenderingDelegate context.
 */
package com.syritec.macbook.styleengine.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.dd.plist.NSDictionary
import com.dd.plist.PropertyListParser
import com.syritec.macbook.styleengine.DataStructure.rect
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.Extensions.MyPaint
import com.syritec.macbook.styleengine.Extensions.getBaselineFromTop
import com.syritec.macbook.styleengine.Extensions.getTextSize
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.StyleEngine.StyleTextEngine
import com.syritec.macbook.styleengine.Views.Utils.dpToPixel
import com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel

class CustomView : View
{
    // Shared by every draw pass, so color, style and textSize are set again before each use
    // because the previous pass leaves them changed.
    val paint = MyPaint()
    val textPaint = TextPaint()
    val debugFrame = true


    lateinit var engine : StyleTextEngine
    lateinit var config : StyleDrawingConfig


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        this.engine = StyleTextEngine.sharedInstance(context, true)
        this.config = StyleDrawingConfig.sharedConfig

        val assetManager = context.getApplicationContext().getAssets()

        paint.fontName = "BebasNeue.otf"
        // The asset path is built from fontName under the fonts folder, so renaming fontName
        // changes which asset is loaded.
        paint.typeface = Typeface.createFromAsset(assetManager, "fonts/" + paint.fontName)

        drawble = ContextCompat.getDrawable(context, R.drawable.style055_art_1)

        //Parse input stream
        val inputStream = context.getApplicationContext().getAssets().open("styles/Style004.plist")
        // The cast throws ClassCastException if the plist root is not a dictionary.
        val rootDict = PropertyListParser.parse(inputStream) as NSDictionary

        //Setup engine
        this.engine.setupFromDictionary(rootDict)
        inputStream.close()

    }

    val str : String = "govg as too young to\nknow what conscience is"
    var res : GroupDrawingStep? = null

    var didDraw : Boolean = false

    val drawble : Drawable?

    fun generateSteps()
    {
        val screenSize = getScreenSizeInPixel()
        // A square target of 90% of the screen width on both sides, so a screen 1080 px wide gives
        // 972 × 972.
        this.config.optimizeForSize = CGSize(screenSize.width * 0.9f, screenSize.width * 0.9f)
        println("OptimizeSize: " + this.config.optimizeForSize)

        res = engine.generateSteps(str, "Author",
            StyleDrawingConfig.sharedConfig
        )
        println("Res Frame: ${(res?.frame)}")

    }

    public fun randomDraw()
    {
        generateSteps()
        invalidate()
    }

    public fun drawOnly()
    {
        invalidate()
    }

    // Only reconfigures the engine, so res and the screen keep the old style until randomDraw
    // regenerates and repaints.
    public fun setupNewStyle(style : String)
    {
        //Custom styles
        val inputStream = context.getApplicationContext().getAssets().open("styles/" + style + ".plist")
        val rootDict = PropertyListParser.parse(inputStream) as NSDictionary

        //Setup engine
        this.engine.setupFromDictionary(rootDict)
        inputStream.close()
    }

    override fun onDraw(canvas: Canvas?)
    {
        super.onDraw(canvas)

        // Every pass paints, so invalidate() from randomDraw or drawOnly draws the view again; a
        // pass without canvas or res draws nothing.
        canvas ?: return
        res ?: return

        //Clear background
        paint.style = Paint.Style.FILL

        // Opaque light grey; the literal is a Long beyond Int range, so toInt keeps its 32 bits as
        // a negative ARGB Int.
        paint.color = 0xFFCCCCCC.toInt()
        canvas.drawPaint(paint)


        //Center cross lines
        if(debugFrame)
        {
            paint.color = Color.RED
            paint.strokeWidth = 2f
            canvas.drawLine(0f, this.height.toFloat()/2f, this.width.toFloat(), this.height.toFloat()/2f, paint)
            canvas.drawLine(this.width.toFloat()/2f, 0f, this.width.toFloat()/2f, this.height.toFloat(), paint)
        }

        val centerPoint : CGPoint = CGPoint(width/2f, height/2f)

        //Draw sample text at the center
        paint.textSize = 40f.dpToPixel
        // Shadows the str property, so the caption drawn is always this fixed text and not the
        // generated steps.
        val str = "young to".toUpperCase()
        val strSize = paint.getTextSize(str)
        paint.style = Paint.Style.STROKE


        // The box sits at the origin in text space, and the matrix below places it on the view.
        val drawRect : CGRect = CGRect(CGPoint.zero, strSize)

        // The pre-operations act on text coordinates first: a point p ends at centre + 2·(p −
        // size/2), so a 200×50 text box spans from centre − (200,50) to centre + (200,50).
        val matrix =  Matrix()
        matrix.preTranslate(centerPoint.x, centerPoint.y)
        matrix.preScale(2f, 2f)

        matrix.preTranslate(-strSize.width / 2f, -strSize.height / 2f)

        canvas.save()
        canvas.concat(matrix)

        //Draw border
        canvas.drawRect(drawRect.rect, paint)

        //Draw text
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        val baselineRatio = paint.getBaselineFromTop(str)

        // drawText takes a baseline y, not a top, so the ratio from getBaselineFromTop is scaled
        // by the box height to put the glyphs inside the stroked border.
        canvas.drawText(str, 0f, strSize.height * baselineRatio,  paint)

        canvas.restore()

        // Reached only on a pass that drew, after the canvas state is restored. didDraw lets only
        // the first such pass tell the delegate.
        if(!didDraw && context is ChildViewRenderingDelegate)
        {
            didDraw = true
            (context as ChildViewRenderingDelegate).childViewRenderingCompleted(this)
        }
    }
}
