/*
 * Scales a bitmap to cover a target size while keeping its aspect ratio, then centre-crops the
 * overflow into a new ARGB_8888 bitmap.
 */
@file:JvmName("BitmapExtKt")

package com.syritec.macbook.styleengine.Extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGSize
import kotlin.math.max
import kotlin.math.roundToInt

fun Bitmap.aspectFillToSize(size: CGSize): Bitmap {
    val w = width.toFloat()
    val h = height.toFloat()
    //create aspect fill-fitted image
    val sizeMod = CGSize(size.width / w, size.height / h)
    // The larger factor covers both sides: 200x100 into 100x100 gives factors 0.5 and 1, scale 1,
    // crop origin (50, 0).
    val maxSize = max(sizeMod.width, sizeMod.height)
    val cropOrigin = CGPoint((w * maxSize - size.width) / 2f, (h * maxSize - size.height) / 2f)
    val newImage =
        Bitmap.createBitmap(size.width.roundToInt(), size.height.roundToInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(newImage)
    canvas.translate(-cropOrigin.x, -cropOrigin.y)
    canvas.scale(maxSize, maxSize)
    canvas.drawBitmap(this, 0f, 0f, null)
    return newImage
}
