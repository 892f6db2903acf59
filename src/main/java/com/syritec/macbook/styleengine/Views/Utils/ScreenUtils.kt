/*
 * Converts between pixels and dp with the system display density, and reports the screen size in
 * either unit.
 */
package com.syritec.macbook.styleengine.Views.Utils

import android.content.res.Resources
import com.syritec.macbook.styleengine.DataStructure.CGSize

/**
 * At density 2.0, 300 px becomes 150 dp.
 */
val Float.pixelToDp: Float
    get() = this / Resources.getSystem().displayMetrics.density

val Float.dpToPixel: Float
    get() = this * Resources.getSystem().displayMetrics.density

/**
 * Java callers see this function as dpToPixelOf.
 */
@JvmName("dpToPixelOf")
fun getDpToPixel(dp: Float): Float = dp.dpToPixel

fun getScreenSizeInPixel(): CGSize = CGSize(width = Resources.getSystem().displayMetrics.widthPixels.toFloat(),
        height = Resources.getSystem().displayMetrics.heightPixels.toFloat())

fun getScreenSizeInDp(): CGSize {
    val pixelSize = getScreenSizeInPixel()
    return CGSize(pixelSize.width.pixelToDp, pixelSize.height.pixelToDp)
}
