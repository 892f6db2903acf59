/*
 * Draws a single color swatch as a rounded rectangle painted through a BitmapShader. An offscreen
 * bitmap the size of the view holds the swatch content and is recreated on every size change. For
 * texture items, the asset image is scaled into that bitmap when the item is set and again after
 * each resize, and a CLAMP shader is built over it. For solid items, draw repaints the bitmap on
 * every frame as one fill or as equal horizontal stripes, then wraps it in a REPEAT shader. The
 * rounded rect then samples that shader.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItemType
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItems

import java.io.IOException
import java.io.InputStream

@Suppress("DEPRECATION")
class ColorItemView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint: Paint = Paint()
    private val size: CGSize = CGSize.zero
    private var shader: BitmapShader? = null
    /**
     * Corner radius in pixels, used for both the x and y radius.
     */
    private val radius: Float = 20f
    private var colorItem: ColorItems.ColorItem? = null
    /**
     * The offscreen canvas and bitmap stay null until the first onSizeChanged, so draw paints
     * nothing extra before layout.
     */
    private var rounderCanvas: Canvas? = null
    private var rounderBitmap: Bitmap? = null

    init {
        paint.style = Paint.Style.FILL
    }

    fun setColorItem(value: ColorItems.ColorItem) {
        colorItem = value
        value.textureIcon?.let { textureIcon ->
            if (size != CGSize.zero) {
                var itemsIcon: InputStream? = null
                // If the asset cannot be opened, itemsIcon stays null and the previously built
                // shader is kept.
                try {
                    itemsIcon = context.applicationContext.assets.open(textureIcon)
                } catch (e: IOException) {
                    // missing asset: the shader stays as it is
                }
                if (itemsIcon != null) {
                    val textureBitmap = BitmapFactory.decodeStream(itemsIcon)
                    // A null source rect takes the whole texture and stretches it over the full
                    // view-sized area, drawn on top of whatever the bitmap already holds.
                    rounderCanvas?.drawBitmap(textureBitmap, null, RectF(0f, 0f, size.width, size.height), null)
                    shader = rounderBitmap?.let {
                        BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    }
                    itemsIcon.close()
                }
            }
        }
        // Requests a redraw so the new item shows even when no texture was loaded.
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        size.width = w.toFloat()
        size.height = h.toFloat()
        // A fresh, blank bitmap replaces the old one on every resize, which is why the texture is
        // reloaded below.
        rounderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        rounderCanvas = Canvas(rounderBitmap!!)
        // Only texture items need work here; solid items are repainted into the new bitmap on the
        // next draw.
        this.colorItem?.textureIcon?.let { textureIcon ->
                var itemsIcon: InputStream? = null
                try {
                    itemsIcon = context.applicationContext.assets.open(textureIcon)
                } catch (e: IOException) {
                    // missing asset: the shader stays as it is
                }
                if (itemsIcon != null) {
                    val textureBitmap = BitmapFactory.decodeStream(itemsIcon)
                    rounderCanvas?.drawBitmap(textureBitmap, null, RectF(0f, 0f, size.width, size.height), null)
                    shader = rounderBitmap?.let {
                        BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    }
                    itemsIcon.close()
                }
        }
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        val item = this.colorItem ?: return
        canvas ?: return
        val drawBitmap = rounderBitmap ?: return
        val drawCanvas = rounderCanvas ?: return


        // Solid items rebuild the bitmap content and the shader on every frame. Texture items
        // reuse the shader built in setColorItem or onSizeChanged.
        if (item.type == ColorItemType.SolidColor) {
            val count = item.colorArr.size
            if (count == 1) {
                drawCanvas.drawColor(item.colorArr.first().toInt())
            } else {
                for (i in (0 until item.colorArr.size)) {
                    paint.color = item.colorArr[i].toInt()
                    // Stripe i starts at height*i/count with a height of height/count; for
                    // example, height 90 with 3 colors gives stripes starting at 0, 30 and 60,
                    // each 30 tall.
                    val rect = CGRect(0f, size.height * i / count, size.width, size.height / count)
                    drawCanvas.drawRect(rect.getRectF(), paint)
                }
            }
            shader = BitmapShader(drawBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        // With no shader, the rounded rect is filled with paint's current color instead.
        paint.shader = shader

        canvas.drawRoundRect(RectF(0f, 0f, size.width, size.height), radius, radius, paint)
        // Cleared because the stripe loop reuses this paint, and a leftover shader would override
        // paint.color on the next frame.
        paint.shader = null
    }
}
