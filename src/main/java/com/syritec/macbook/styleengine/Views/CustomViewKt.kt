/*
 * Debug drawing helpers: one lays text along the curved paths of a CurveInfo and outlines them at
 * two sizes, the other strokes a closed polygon through a list of points.
 */
package com.syritec.macbook.styleengine.Views

import android.graphics.Canvas
import android.graphics.Paint

import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.Extensions.getTextSize
import com.syritec.macbook.styleengine.Views.Utils.dpToPixel

internal fun drawCurveText(canvas: Canvas, paint: Paint)
{
    paint.textSize = 30f.dpToPixel
    // The measured text size gives the frame that calculate bends into inner and outer paths.
    val frame = CGRect(CGPoint.zero, paint.getTextSize("Hello world"))
    val curInfo = CurveInfo(45f)
    curInfo.calculate(frame.size)

    canvas.drawTextOnPath("Hello world", curInfo.innerPath, 0f, 0f, paint)
    paint.style = Paint.Style.STROKE
    canvas.drawPath(curInfo.innerPath, paint)
    canvas.drawPath(curInfo.outerPath, paint)
    canvas.drawRect(curInfo.frame.getRectF(), paint)


    /* Draw a half-size copy below */
    var size = curInfo.frame.size

    paint.textSize = paint.textSize / 2f
    curInfo.calculate(frame.size * 0.5f)


    // Centres the half copy under the first and starts it one full height lower; the translate
    // stays on the canvas after return.
    canvas.translate((size.width - curInfo.frame.width) / 2f, size.height)
    paint.style = Paint.Style.FILL
    canvas.drawTextOnPath("Hello world", curInfo.innerPath, 0f, 0f, paint)
    paint.style = Paint.Style.STROKE
    canvas.drawPath(curInfo.innerPath, paint)
    canvas.drawPath(curInfo.outerPath, paint)
    canvas.drawRect(curInfo.frame.getRectF(), paint)
}

internal fun Canvas.drawLinesFromPoints(points : List<CGPoint>, paint: Paint)
{
    //Ignore invalid point number
    if (points.size < 2)
        return

    var lastPoint = points.first()
    points.forEach {

        // A point equal to the previous one draws nothing, which also skips the first point
        // itself.
        if (it == lastPoint)
            return@forEach

        drawLine(lastPoint.x, lastPoint.y, it.x, it.y, paint)

        lastPoint = it
    }

    // Three or more points close the loop, so [A,B,C] draws A–B, B–C and C–A, while two points
    // draw one line.
    if (points.size > 2)
    {
        //Close the shape
        drawLine(lastPoint.x, lastPoint.y, points.first().x, points.first().y, paint)
    }
}
