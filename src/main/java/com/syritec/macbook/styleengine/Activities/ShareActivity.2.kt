package com.syritec.macbook.styleengine.Activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel

import java.io.File

/**
 * Decodes a file path, or a content URI when isGooglePhoto is true. Returns null when decoding
 * fails or throws.
 */
fun AppCompatActivity.bitmapFromUserPath(picturePath: String, isGooglePhoto: Boolean, scaleToScreenSize: Boolean, fixOrientation: Boolean = true): Bitmap? {
    var pictureBitmap: Bitmap?

    try {
        if (isGooglePhoto) {
            contentResolver.openInputStream(Uri.parse(picturePath)).let {
                pictureBitmap = BitmapFactory.decodeStream(it)
            }
        } else {
            pictureBitmap = BitmapFactory.decodeFile(picturePath)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        pictureBitmap = null
    }


    pictureBitmap?.let { bitmap ->
        val matrix = Matrix().apply {
            // EXIF orientation is read only from plain file paths. Images from content URIs keep
            // their decoded orientation.
            if (!isGooglePhoto) {
                val imagePath = File(picturePath).absolutePath
                val exif = ExifInterface(imagePath)
                // A missing orientation tag defaults to 1 and leaves the matrix untouched. Values
                // not listed add no transform.
                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                    1 -> {
                        // normal orientation, nothing to do
                    }
                    2 -> {
                        preScale(-1.0f, 1.0f)
                    }
                    3 -> {
                        postRotate(180.0f)
                    }
                    4 -> {
                        preScale(1.0f, -1.0f)
                    }
                    6 -> {
                        postRotate(90.0f)
                    }
                    8 -> {
                        postRotate(270.0f)
                    }

                }
            }
        }

        if (scaleToScreenSize) {
            val bounds = bitmap.width to bitmap.height
            val screenSize = getScreenSizeInPixel()
            val scale = Math.min(screenSize.width / bounds.first, screenSize.height / bounds.second)
            // This only shrinks the image; one smaller than the screen is never scaled up.
            if (scale < 1.0f) {
                matrix.preScale(scale, scale)
            }
        }

        // With an identity matrix the decoded bitmap is returned as is, with no copy made.
        pictureBitmap = if (!matrix.isIdentity) {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } else {
            bitmap
        }
    } ?: return null

    return pictureBitmap
}

private const val HIGH_SIZE = 2048.0f
private const val MEDIUM_SIZE = 1024.0f



fun View.setBackgroundDrawablePaddingFixed(drawableId: Int) {
    val paddingLeft = this.paddingLeft
    val paddingTop = this.paddingTop
    val paddingRight = this.paddingRight
    val paddingBottom = this.paddingBottom
    this.setBackgroundResource(drawableId)
    this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}
