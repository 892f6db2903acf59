/*
 * Context helpers that look up drawables by resource name and load bitmaps and typefaces from
 * assets, giving null where the resource or asset is missing.
 */
@file:JvmName("ContextExtKt")

package com.syritec.macbook.styleengine.Extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.syritec.macbook.styleengine.DataStructure.CGSize
import java.io.IOException
import java.io.InputStream

fun Context.getDrawableResourceId(name: String): Int {
    // getIdentifier returns 0 when no drawable has that name.
    return resources.getIdentifier(name, "drawable", packageName)
}

fun Context.getDrawableFromName(name: String): Drawable? {
    // No drawable of that name gives null, as getDrawable throws for id 0.
    return getDrawableResourceId(name).takeIf { it != 0 }?.let { ContextCompat.getDrawable(this, it) }
}

fun Context.bitmapFromAssetFilePath(path: String): Bitmap? {
    val inputStream: InputStream? = try {
        assets.open(path)
    } catch (e: IOException) {
            null
    }
    if (inputStream == null) return null
    // decodeStream itself returns null for data it cannot decode; the stream is closed afterwards.
    val b = BitmapFactory.decodeStream(inputStream)
    inputStream.close()
    return b
}

fun Drawable.imageSize(): CGSize {
    // Drawables without an intrinsic size report -1 for that dimension.
    return CGSize(this.intrinsicWidth, this.intrinsicHeight)
}

fun Context.createFont(fileName: String, fontFolder: String = "fonts"): Typeface? {
    val assets = applicationContext.assets
    val font: Typeface?
    try {
        // Looks in fonts/<fileName> by default; any failure, such as a missing file, becomes null.
        font = Typeface.createFromAsset(assets, "$fontFolder/$fileName")
    } catch (e: Exception) {
        return null
    }
    return font
}
