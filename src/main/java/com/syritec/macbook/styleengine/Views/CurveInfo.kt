/*
 * Builds an arc-shaped band bent through curve degrees. The inner arc's length equals the given
 * width, the outer arc lies one height further out, and a frame bounds both. calculate must run
 * before the paths and frame are read. Each call rebuilds them and shifts everything so the frame
 * starts at the origin. Equality compares only curve.
 */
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
    var innerPath: Path = Path()
    var outerPath: Path = Path()

    fun calculate(size: CGSize) {
        val rad = Math.toRadians(curve.toDouble()).toFloat()
        val width = size.width
        // Curve must be nonzero, since both radii divide by it. For example, curve 90, width 100
        // and height 20 give inner 63.7, outer 83.7 and a frame of 118.3 by 38.6.
        val outerRadius = width / rad + size.height
        val innerRadius = width / rad
        val maxPathHeight = outerRadius - innerRadius * Math.cos((rad / 2.0f).toDouble()).toFloat()
        val maxPathWidth = 2.0f * outerRadius * Math.sin((rad / 2.0f).toDouble()).toFloat()

        val maxPathOrigin = CGPoint(-maxPathWidth / 2, -outerRadius)
        frame = CGRect(maxPathOrigin, maxPathWidth, maxPathHeight)

        val innerRect = CGRect(-innerRadius, -innerRadius, innerRadius * 2.0f, innerRadius * 2.0f)
        val outerRect = CGRect(-outerRadius, -outerRadius, outerRadius * 2.0f, outerRadius * 2.0f)

        innerPath.reset()
        // The start angle centers the sweep on 270 degrees, which points straight up on screen;
        // curve 90 sweeps from 225 to 315.
        innerPath.addArc(innerRect.getRectF(), 180.0f + (180.0f - curve) / 2.0f, curve)
        outerPath.reset()
        outerPath.addArc(outerRect.getRectF(), 180.0f + (180.0f - curve) / 2.0f, curve)

        // Moves the frame origin, (-w/2, -outer), to (0, 0), and moves the paths with it.
        this.translate(-maxPathOrigin.x, -maxPathOrigin.y)
    }

    private fun translate(x: Float, y: Float) {
        val matrix = Matrix()
        matrix.translate(x, y)
        frame.x += x
        frame.y += y
        innerPath.transform(matrix)
        outerPath.transform(matrix)
    }

}
