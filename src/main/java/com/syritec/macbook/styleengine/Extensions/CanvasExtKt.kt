/*
 * Canvas helpers that take the engine's CGRect, CGPoint and CGSize types by unpacking them into
 * the platform's float-based calls.
 */
@file:JvmName("CanvasExtKt")

package com.syritec.macbook.styleengine.Extensions

import android.graphics.Canvas
import android.graphics.Paint
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.getRectF

fun Canvas.drawRect(rect: CGRect, paint: Paint) {
    drawRect(rect.getRectF(), paint)
}

fun Canvas.translate(point: CGPoint) {
    translate(point.x, point.y)
}

fun Canvas.translate(size: CGSize) {
    translate(size.width, size.height)
}

/**
 * Draws both diagonals of the rect, top-left to bottom-right and top-right to bottom-left.
 */
fun Canvas.drawCross(rect: CGRect, paint: Paint) {
    drawLine(rect.x, rect.y, rect.right, rect.bottom, paint)
    drawLine(rect.right, rect.y, rect.x, rect.bottom, paint)
}
