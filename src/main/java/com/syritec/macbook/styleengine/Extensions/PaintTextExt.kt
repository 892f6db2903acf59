/*
 * Measures text with a Paint in units of cap height, x height and per-character descender share,
 * and sets the Paint's blend mode. Several measuring functions raise textSize to
 * preferFontSizeForPrecision when it is below minFontSizeForPrecision, read glyph bounds at that
 * size, then restore the original size and divide by the scale ratio, so callers get values at
 * their own size. Reference letters and descender rates come from the StyleFontAttribute of the
 * MyPaint's fontName when one is found, otherwise from the default attribute.
 */
package com.syritec.macbook.styleengine.Extensions

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.StyleFontAttribute
import com.syritec.macbook.styleengine.DataStructure.cgRect
import com.syritec.macbook.styleengine.DataStructure.hasUppercase
import com.syritec.macbook.styleengine.DataStructure.heighestLetter
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel

/**
 * Measures the bounds height of the font's x-height reference letter, and restores textSize before
 * returning.
 */
fun Paint.xHeight(): Float {
    val rect = Rect()
    val originSize = this.textSize
    if (this.textSize < minFontSizeForPrecision) this.textSize = preferFontSizeForPrecision
    var letter = StyleFontAttribute.defaultAttribute.xHeightStandardLetter
    if (this is MyPaint)
        if (this.fontName != null)
            StyleFontAttribute.getFontAttributeOf(this.fontName!!)?.let {
                letter = it.xHeightStandardLetter
            }

    this.getTextBounds(letter, 0, 1, rect)

    // Example: a textSize of 20 raised to 100 gives a ratio of 5, so a bounds height of 70 returns
    // 14. Without the raise the ratio is 1.
    val ratio = this.textSize / originSize
    this.textSize = originSize
    return rect.height() / ratio
}

/**
 * Uses the same scale, measure and restore steps as xHeight, but with the cap-height reference
 * letter.
 */
fun Paint.capHeight(): Float {
    val rect = Rect()
    val originSize = this.textSize
    if (this.textSize < minFontSizeForPrecision) this.textSize = preferFontSizeForPrecision
    var letter = StyleFontAttribute.defaultAttribute.capHeightStandardLetter
    if (this is MyPaint) {
        if (this.fontName != null)
            StyleFontAttribute.getFontAttributeOf(this.fontName!!)?.let {
                letter = it.capHeightStandardLetter
            }
    }
    this.getTextBounds(letter, 0, 1, rect)

    val ratio = this.textSize / originSize
    this.textSize = originSize
    return rect.height() / ratio

}

/**
 * Returns the magnitude of the font's leading, or 0 when fontMetrics is null.
 */
fun Paint.leading(): Float {
    return Math.abs(this.fontMetrics?.leading ?: 0f)
}

/**
 * Measures at the current textSize without precision scaling, then subtracts the largest descender
 * share among the characters.
 */
fun Paint.textSizeWithoutDescender(text: String): CGSize {
    val bound = Rect()
    this.getTextBounds(text, 0, text.length, bound)
    val cgBound = bound.cgRect
    cgBound.height -= absDescenderFromText(text)
    return cgBound.size
}

fun Paint.getTextSize(text: String): CGSize {
    if (typeface == null) {
        System.out.println("Typeface is null: ${(this as? MyPaint)?.fontName}")
    }

    val originSize = this.textSize
    if (this.textSize < minFontSizeForPrecision) this.textSize = preferFontSizeForPrecision


    val result = CGSize.zero
    result.width = this.measureText(text)
    // With any uppercase letter the height starts at the cap height. Otherwise it starts at the
    // tallest letter's bounds minus that letter's own descender, and the whole text's descender is
    // added afterwards.
    if (text.hasUppercase()) {
        result.height = this.capHeight()
    } else {
        val char = text.heighestLetter()
        val r = Rect()
        this.getTextBounds(char.toString(), 0, 1, r)
        result.height = r.height() - absDescenderFromText(char.toString())
    }

    result.height += absDescenderFromText(text)

    val ratio = this.textSize / originSize
    this.textSize = originSize
    return CGSize(result.width / ratio, result.height / ratio)
}

/**
 * Returns the baseline's position from the top as a fraction of the total height. For example, a
 * top of 70 and a descender of 30 give 0.7.
 */
fun Paint.getBaselineFromTop(text: String): Float {
    val top = if (text.hasUppercase()) {
        //有大寫
        this.capHeight()
    } else {
        //全小寫
        val char = text.heighestLetter()
        val r = Rect()
        this.getTextBounds(char.toString(), 0, 1, r)
        (r.height() - absDescenderFromText(char.toString()))
    }
    val overallHeight = top + absDescenderFromText(text)//加上descender高度
    return top / overallHeight
}

private fun Paint.getFontAttribute(): StyleFontAttribute {
    var attribute = StyleFontAttribute.defaultAttribute
    if (this is MyPaint) {
        if (this.fontName != null)
            StyleFontAttribute.getFontAttributeOf(this.fontName!!)?.let { attribute = it }
    }
    return attribute
}

/**
 * 取得text的大小，單位用x height或cap height
 */
fun Paint.getTextSizeForTextUnit(text: String, useCapHeight: Boolean = false): CGSize {
    val originSize = this.textSize
    if (this.textSize < minFontSizeForPrecision) this.textSize = preferFontSizeForPrecision
    val result = CGSize.zero
    result.width = this.measureText(text)
    // The height is one fixed unit that does not depend on the text's letters; only the width
    // varies with the text.
    result.height = if (useCapHeight) this.capHeight() else this.xHeight()

    val ratio = this.textSize / originSize
    this.textSize = originSize
    return CGSize(result.width / ratio, result.height / ratio)
}

/**
 * Takes the largest descender rate among the characters and scales it by descent(). For example,
 * rates of 0 and 0.8 with a descent of 25 give 20.
 */
fun Paint.absDescenderFromText(text: String): Float {
    if (text.isEmpty()) return 0f
    var descent = 0f
    val attribute = getFontAttribute()
    for (c in text) {
        descent = Math.max(descent, attribute.getDescenderRate(c))
    }
    return descent * this.descent()
}

fun Paint.drawAtDescenderOffset(text: String): CGSize {
    return CGSize.zero
}

/**
 * SRC_OVER draws the source over the destination as usual.
 */
fun Paint.setBlendModeNormal() {
    this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
}

/**
 * DST_OUT erases the destination wherever the source is drawn.
 */
fun Paint.setBlendModeDestinationOut() {
    this.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
}

/**
 * SRC_IN keeps the source only where the destination already has content.
 */
fun Paint.setBlendModeSourceIn() {
    this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
}

/**
 * These are the thresholds that the scaling steps above use, converted with getDpToPixel.
 */
val minFontSizeForPrecision = getDpToPixel(50f)
val preferFontSizeForPrecision = getDpToPixel(100f)
