package com.syritec.macbook.styleengine.Views

import android.graphics.Matrix
import android.graphics.Path

import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.DataStructure.translate

data class CurveInfo(val curve: Float) {

    var frame: CGRect = CGRect.zero
    var path1: Path = Path()
    var path2: Path = Path()

    /**
     * The curve is the sweep in degrees and must be nonzero; the values act as radii. With width
     * 100 and curve 90, the inner radius is about 63.7.
     */
    fun calculate(size: CGSize) {
        val rad = Math.toRadians(curve.toDouble()).toFloat()
        val width = size.width
        val diameter = width / rad + size.height
        val innerDiam = width / rad
        val maxPathHeight = diameter - innerDiam * Math.cos((rad / 2.0f).toDouble()).toFloat()
        val maxPathWidth = 2.0f * diameter * Math.sin((rad / 2.0f).toDouble()).toFloat()

        val maxPathOrigin = CGPoint(-maxPathWidth / 2, -diameter)
        frame = CGRect(maxPathOrigin, maxPathWidth, maxPathHeight)

        val rect1 = CGRect(-innerDiam, -innerDiam, innerDiam * 2.0f, innerDiam * 2.0f)
        val rect2 = CGRect(-diameter, -diameter, diameter * 2.0f, diameter * 2.0f)

        path1.reset()
        // Both arcs are centred on straight up (270 degrees) and sweep curve degrees.
        path1.addArc(rect1.getRectF(), 180.0f + (180.0f - curve) / 2.0f, curve)
        path2.reset()
        path2.addArc(rect2.getRectF(), 180.0f + (180.0f - curve) / 2.0f, curve)

        // Moves the frame's top-left to the origin and shifts both arcs by the same amount.
        this.translate(-maxPathOrigin.x, -maxPathOrigin.y)
    }

    private fun translate(x: Float, y: Float) {
        val matrix = Matrix()
        matrix.translate(x, y)
        frame.x += x
        frame.y += y
        path1.transform(matrix)
        path2.transform(matrix)
    }

}
