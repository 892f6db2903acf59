/*
 * Shifts a view's layout edges by a point offset, rounding each coordinate to the nearest pixel.
 */
package com.syritec.macbook.styleengine.Extensions

import android.view.View

import com.syritec.macbook.styleengine.DataStructure.CGPoint

import kotlin.math.roundToInt

fun View.centerPan(p: CGPoint) {
    this.left += p.x.roundToInt()
    this.right += p.x.roundToInt()
    this.top += p.y.roundToInt()
    this.bottom += p.y.roundToInt()
}
