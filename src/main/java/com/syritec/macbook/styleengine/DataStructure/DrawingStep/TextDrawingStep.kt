/*
 * Lays out and draws one line of text on a canvas, either straight, spread across a target width,
 * or bent along a circular arc. CalculateCurveText must run before a curved draw, because
 * drawCurveText reads the radius, original width and letter spacing it stores. drawText first
 * picks color and blend mode from the config, then sends curved text to drawCurveText and straight
 * text to the justify or plain path. The font name and size setters push their values into the
 * shared paint. makeOrgScale and fixFontJustifyFromWidth rescale the font, bounds and curve data
 * together so they stay in step.
 */
package com.syritec.macbook.styleengine.DataStructure.DrawingStep

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.StyleController.TextStyleAlignment
import com.syritec.macbook.styleengine.DataStructure.StyleString
import com.syritec.macbook.styleengine.DataStructure.convertToArray
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.Extensions.absDescenderFromText
import com.syritec.macbook.styleengine.Extensions.capHeight
import com.syritec.macbook.styleengine.Extensions.createFont
import com.syritec.macbook.styleengine.Extensions.getBaselineFromTop
import com.syritec.macbook.styleengine.Extensions.getTextSize
import com.syritec.macbook.styleengine.Extensions.setBlendModeDestinationOut
import com.syritec.macbook.styleengine.Extensions.setBlendModeNormal
import com.syritec.macbook.styleengine.Extensions.translate
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class TextDrawingStep: BaseDrawingStep() {
    lateinit var text: String

    private var fontName_: String? = null
    /**
     * Setting a name updates the paint's font name and, when non-null, builds and assigns the
     * matching typeface; null leaves the current typeface in place.
     */
    var fontName: String?
        get() = fontName_
        set(value) {
            paint.fontName = value
            fontName_ = value
            value?.let {
                paint.typeface = MyApplication.context.createFont(it)
            }
        }

    private var _newFontSize: Float = 10f
    /**
     * Every write is copied into paint.textSize, so later text measurements use the new size.
     */
    var newFontSize: Float
        get() {
            return _newFontSize
        }
        set(value) {
            _newFontSize = value
            paint.textSize = _newFontSize
        }


    var textRotate = 0f
    var textTranslate = CGPoint.zero
    var textBound = CGSize.zero

    /**
     * Held weakly, so this step does not keep its background step alive.
     */
    var backgroundOfText: WeakReference<BaseDrawingStep>? = null

    // alignment calc
    var alignment: TextStyleAlignment = TextStyleAlignment.left
    /**
     * Multiplies the width ratio in fixFontJustifyFromWidth, in both the straight and the curved
     * branch.
     */
    var scaleAfterAligmentResize = 1f


    // curve height; the sign selects the bending direction
    var curveText = 0f
    /**
     * Bound before curving; drawCurveText uses its height to push the baseline outward when the
     * curve bends up.
     */
    var curveTextOrgSize = CGSize.zero
    /**
     * Leftover arc length between characters, spread evenly; it is computed by
     * CalculateCurveTextSizeWithRadius.
     */
    var curveTextCharSpacing = 0f
    /**
     * Text width before curving; drawCurveText derives its start angle from it.
     */
    var curveTextW = 0f
    var curveTextR = 0f
    val fixedWidthToCalcRadius = 220f
    /**
     * When set, the radius comes from the 220 fixed width instead of the current text width, so it
     * no longer depends on the text length.
     */
    var useFixWidthToCalcRadius = false


    /**
     * Must run after textBound is set and before drawing curved text. A zero curve leaves
     * everything unchanged. It replaces both orgBound and textBound with the enlarged curved size.
     */
    fun CalculateCurveText() {

        if (curveText == 0f) {
            return
        }

        val minTextWidth = if (useFixWidthToCalcRadius) fixedWidthToCalcRadius else textBound.width

        // radius of the circle whose chord is the text width and whose sagitta is curveText
        val mu = this.curveText
        val mu_2 = mu * mu
        // Circle through a chord of width w with sagitta mu: r = (w²/4 + mu²) / (2|mu|). For w =
        // 220 and mu = 20: (12100 + 400) / 40 = 312.5.
        val r_ = (minTextWidth * minTextWidth / 4 + mu_2) / (2 * abs(mu))


        this.curveTextW = textBound.width
        this.curveTextR = r_
        this.curveTextOrgSize = this.textBound.copy()


        this.setOrgBound(CalculateCurveTextSizeWithRadius(this.curveTextR, this.textBound, this.curveText))
        this.textBound = this.orgBound.copy()
    }

    /**
     * Walks the characters along the circle the same way drawCurveText does, to measure how far
     * the rotated end glyphs stick out and to work out letter spacing. The returned size widens sz
     * by those overhangs and heightens it by |curvetext|.
     */
    fun CalculateCurveTextSizeWithRadius(r: Float, sz: CGSize, curvetext: Float): CGSize {

        val firstFrameSize = sz

        // For a positive curve the center lies below the box, and for a negative one above it, at
        // distance r - |curvetext| from the near edge.
        val centralPoint = CGPoint(firstFrameSize.width / 2, if (0 <= curvetext) firstFrameSize.height - abs(curvetext) + r else -(r - abs(curvetext)))

        val auxVar = firstFrameSize.width / (2 * r)
        // Clamped so asin never gets a ratio outside [-1, 1] when the text is wider than the
        // diameter.
        val auxVarAdjust = if (auxVar > 1f) 1f else if (auxVar < -1f) -1f else auxVar
        // Half the angle the text width spans on the circle. With w = 220 and r = 312.5:
        // asin(0.352) ≈ 0.36 rad, so the arc starts at -0.36.
        val startAlpha = -asin(auxVarAdjust)
        var alpha = startAlpha
        val theta = if (0 <= curvetext) Math.PI else 0.0

        val circle_ch = 2 * Math.PI * r

        var theSmallestY = 10000000f // Initial value meaning infinite
        var theLargestY = -10000000f

        val stringLength = this.text.length
        var totalAngle_D = 0.0
        (0 until stringLength).forEach { idx ->
            val textWidth_ch = paint.measureText(this.text[idx].toString())
            val textWidth_tmp = textWidth_ch * textWidth_ch
            val r_tmp = 2 * r.toDouble() * r.toDouble()
            // Law of cosines: a chord of length c on radius r subtends acos((2r² - c²) / (2r²)).
            val beta = acos((r_tmp - textWidth_tmp.toDouble())/r_tmp)


            // Converts the angle to arc length, which equals r·beta.
            val partOfCircle = circle_ch * beta / (2 * Math.PI)
            totalAngle_D += partOfCircle

            val circleCenter = CGPoint(
                centralPoint.x + (r * sin(alpha)).toFloat(),
                centralPoint.y + (r * cos(theta - alpha)).toFloat()
            )
            alpha += beta.toFloat() // angle of the next character position on the circle
            val mypt = CGPoint(
                centralPoint.x + (r * sin(alpha)).toFloat(),
                centralPoint.y + (r * cos(theta - alpha)).toFloat()
            )
            val Yabs = abs(mypt.y - circleCenter.y)

            // Vertical rise of the character chord per unit of its width, an approximation of the
            // chord's slope.
            val dy = (Yabs / textWidth_ch)

            if(idx == 0) {
                // Only the first and last glyphs decide the horizontal overhang, scaled from cap
                // height by their tilt.
                theSmallestY = -abs(paint.capHeight() * dy)
            }
            if (idx == this.text.length -1) {
                theLargestY = abs(dy * paint.capHeight())
            }
        }

        // Arc length spanned by the full text angle (2·|startAlpha|·r, about 225 in the example)
        // minus the summed character arcs, giving the slack to share between characters.
        val charSpace_ch = (circle_ch * 2 * abs(startAlpha))/(2*Math.PI) - totalAngle_D
        this.curveTextCharSpacing = (charSpace_ch / (this.text.length-1)).toFloat()

        return CGSize(
            abs(theSmallestY) + sz.width + abs(theLargestY),
            abs(curvetext) + sz.height
        )
    }


    /**
     * fontName must be non-null here or the !! throws. The paint passed in is configured, while
     * drawText works with this step's own canvas and paint fields.
     */
    override fun actualDrawOn(canvas: Canvas, paint: Paint) {
        paint.typeface = MyApplication.context.createFont(fontName!!)
        paint.textSize = newFontSize
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.isSubpixelText = true

        this.drawText()
    }

    private fun drawCurveText(canvas: Canvas, paint: Paint) {



        var r_ = this.curveTextR
        var mu = this.curveText
        var centralPoint = CGPoint (
            (textBound.width * 0.5).toFloat(),
            if(0 <= mu ) (r_ + textBound.height - mu) else (-(r_ - abs(mu)))
        )


        // Uses the pre-curve width, so the start angle matches the one
        // CalculateCurveTextSizeWithRadius used.
        var auxVar = curveTextW / (2 * r_)
        auxVar = if (auxVar > 1f) 1f else if (auxVar < -1f) -1f else auxVar
        var alpha = -asin(auxVar)
        var theta = if (0 <= mu) Math.PI else 0.0

        // character angles are measured on the radius before the baseline shift
        val arcR = r_.toDouble()


        // debug: outline of the curve arc
        if (this.debugFrame) {
            val ci = paint.color
            paint.style = Paint.Style.STROKE
            paint.color = Color.parseColor(debugOrgFrameColor)
            canvas.drawArc(CGRect(centralPoint.x -r_,centralPoint.y - r_,2 * r_, 2 * r_).getRectF(),180f, 180f, true, paint)
            paint.color = ci
            paint.style = Paint.Style.FILL
        }

        // Turns the stored spacing length into an angle; the 2π factors cancel, leaving spacing /
        // r.
        val charSpaceAngle_D = (2 * Math.PI * this.curveTextCharSpacing) / (2 * Math.PI * r_)
        var textWidth = 0f

        var baselineRatio = 1f - paint.getBaselineFromTop(text)
        if (mu >= 0) {
            // For an upward bend, each glyph's origin moves outward by the part of the original
            // height below the baseline. Positions use this larger radius, but angles stay on
            // arcR.
            r_ += (this.curveTextOrgSize.height * baselineRatio)
        }

        val capHeight = paint.capHeight()
        val stringLength = this.text.length
        (0 until stringLength).forEach { idx ->
            val chr = this.text[idx].toString()

            textWidth = paint.measureText(chr)

            var beta = 2 * arcR * arcR
            beta = acos((beta - textWidth * textWidth) / beta)

            var circleCenter = CGPoint(
                centralPoint.x + (r_ * sin(alpha)).toFloat(),
                centralPoint.y + (r_ * cos(theta - alpha)).toFloat()
            )

            if (this.debugFrame) {
                paint.style = Paint.Style.STROKE
                paint.color = Color.parseColor(debugOrgFrameColor)
                canvas.drawCircle(circleCenter.x, circleCenter.y, getDpToPixel(2f), paint)
            }

            paint.style = Paint.Style.FILL

            canvas.save()
            canvas.translate(circleCenter)

            val nextAlpha = alpha + beta
            var mypt = CGPoint(
                centralPoint.x + (r_ * sin(nextAlpha)).toFloat(),
                centralPoint.y + (r_ * cos(theta - nextAlpha)).toFloat()
            )
            // Tilt of the chord from this glyph's start to its end; the glyph is rotated by this
            // angle so it follows the arc.
            val dy = asin(((mypt.y - circleCenter.y) / textWidth))

            canvas.rotate(Math.toDegrees(dy.toDouble()).toFloat())
            // Only on a downward curve is the glyph pushed down by its cap height in the rotated
            // frame.
            canvas.translate(0f, if (0 < mu) 0 * capHeight else 1 * capHeight)
            canvas.drawText(
                this.text[idx].toString(),
                0f,
                0f,
                paint
            )

            // Restores the canvas after the per-glyph translate and rotate, so the next glyph
            // starts from the unrotated canvas.
            canvas.restore()

            // advance by the character angle plus the spacing angle
            alpha += (beta + charSpaceAngle_D).toFloat()
        }
    }

    /**
     * Does nothing if canvas or config is missing. Blend mode is set before the text is drawn, so
     * whichever path runs below inherits it.
     */
    private fun drawText() {
        val canvas = this.canvas ?: return
        val config = this.config ?: return

        val isSolidColor = config.isSolidColor


        paint.color = this.getColor()
        paint.alpha = userPaintAlpha



        // In user invert mode outside indication mode, uninverted text is punched out with
        // destination-out. Inverted text is drawn normally in the target or requested color, with
        // alpha = round(255 × internalInvertedAlpha).
        if (config.userInvertMode && !config.indicationMode) {
            if (!isColorInverted) {
                paint.setBlendModeDestinationOut()
            } else {
                paint.setBlendModeNormal()
                paint.color = targetColor ?: config.requestColor()
                paint.alpha = (255 * config.internalInvertedAlpha).roundToInt()
            }
        } else {

            if (this.isColorInverted && this.onSolidMainBG && !isSolidColor && config.indicationMode) {
                paint.setBlendModeNormal()
            } else if ((this.isColorInverted && (!isSolidColor || config.forceColorInvertedToDstOutMode))) {
                paint.setBlendModeDestinationOut()
            } else {
                paint.setBlendModeNormal()
            }
        }

        if (curveText != 0f) {

            this.drawCurveText(canvas, paint)
            return
        }

        // Used as a fraction of textBound.height to place the baseline.
        val baselineRatio = paint.getBaselineFromTop(this.text)

        var finished = if (this.text.length > 1) {
            when (alignment) {
                TextStyleAlignment.justify, TextStyleAlignment.tuningJustify -> {
                    val listOfJustLine = this.text.split(" ")
                    // A single word is justified letter by letter instead of word by word.
                    val listOfCalculatedString = if (listOfJustLine.size > 1) listOfJustLine else this.text.convertToArray().map { it.toString() }

                    var widthOfListCalculatedString = 0f
                    listOfCalculatedString.forEach {
                        widthOfListCalculatedString += paint.getTextSize(it).width
                    }



                    // Justification only happens when the pieces are narrower than the box;
                    // otherwise the whole string is drawn once below.
                    if (widthOfListCalculatedString < textBound.width) {
                        if (alignment == TextStyleAlignment.justify) {

                            // Leftover width is split into equal gaps. For a box of 200 and words
                            // of 40, 50 and 60, the gap is 25 and the words start at x = 0, 65 and
                            // 140.
                            val spaceWidth = (textBound.width - widthOfListCalculatedString) / (listOfCalculatedString.size-1)
                            var dx = 0f
                            for (word in listOfCalculatedString) {
                                canvas.drawText(word, dx, baselineRatio * textBound.height, paint)
                                val textBound = paint.getTextSize(word).width
                                dx += textBound + spaceWidth
                            }
                        } else {
                            // Counts the gaps between non-empty words.
                            val lengthOfEmptyString = listOfCalculatedString.count { it.isNotEmpty() } - 1
                            var widthOfListCalculatedStringForSpace = 0f
                            var lengthOfNonEmptyString = 0
                            listOfCalculatedString.forEach outer@{
                                if (it.isEmpty()) return@outer
                                val listOfCalculatedStringUpToSpace = it.convertToArray().map { it.toString() }
                                listOfCalculatedStringUpToSpace.forEach {
                                    widthOfListCalculatedStringForSpace += paint.getTextSize(it).width
                                }
                                lengthOfNonEmptyString += (listOfCalculatedStringUpToSpace.size-1)
                            }

                            // a gap between words is this many times a gap between letters
                            val tuningTempl = 3.5f
                            // Gap units: each letter gap counts 1 and each word gap counts 3.5.
                            // For "ab cd" with 10-wide letters in a box of 60: unit = 20 / (2 +
                            // 3.5) ≈ 3.64, and the word gap ≈ 12.7.
                            val defautlMaxScale = (lengthOfNonEmptyString + lengthOfEmptyString*tuningTempl)
                            val aligmentSpaceWidth = (textBound.width - widthOfListCalculatedStringForSpace) / defautlMaxScale
                            var dx = 0f
                            for (string in listOfCalculatedString) {
                                val listOfCalculatedStringUpToSpace = string.convertToArray().map { it.toString() }
                                listOfCalculatedStringUpToSpace.forEach {
                                    canvas.drawText(it, dx, baselineRatio * textBound.height, paint)
                                    val textBoundLow = paint.getTextSize(it).width
                                    dx += (textBoundLow + aligmentSpaceWidth)
                                }
                                if (!listOfCalculatedStringUpToSpace.isEmpty()) {
                                    // Drops the trailing letter gap after a word and adds one word
                                    // gap in its place.
                                    dx -= aligmentSpaceWidth
                                    dx += (aligmentSpaceWidth * tuningTempl)
                                }
                            }

                        }
                        true
                    } else false
                }
                else -> false
            }

        } else false

        // Reached for single characters, non-justify alignments, or text too wide to spread.
        if (!finished) {
            canvas.drawText(
                this.text,
                0f,
                this.textBound.height * baselineRatio,
                this.paint
            )
        }
    }

    override val representText: String
        get() = this.text

    /**
     * Joins the strings with one space each and trims the ends, so empty entries inside the list
     * leave double spaces, e.g. ["A", "", "B"] gives "A  B". Stores the result in text and returns
     * it, uppercased with the default locale if capital is set.
     */
    fun setTextFromArray(arr: List<StyleString>, capital: Boolean): String {
        val st: StringBuilder = StringBuilder()
        for (ss in arr) {
            if (ss.string.length != 0) {
                st.append(ss.string)
            }
            st.append(" ")
        }
        val trimmed = st.trim()
        if (capital) {
            text = trimmed.toString().uppercase(Locale.getDefault())
        } else {
            text = trimmed.toString()
        }
        return text

    }

    fun setTextFromArray(arr: List<StyleString>, fromInd: Int, length: Int, capital: Boolean = false): String {
        // Takes entries fromInd up to fromInd + length, exclusive; subList throws if that range
        // falls outside arr.
        return setTextFromArray(arr.subList(fromInd, fromInd + length), capital)
    }


    /**
     * Scales the font, translate, bound and every stored curve value by the same factor, so a
     * curved step can be redrawn without running CalculateCurveText again.
     */
    override fun makeOrgScale(scale: Float) {
        super.makeOrgScale(scale)

        this.newFontSize = newFontSize * scale
        this.textTranslate = CGPoint(x = this.textTranslate.x * scale, y = this.textTranslate.y * scale)
        this.textBound = CGSize(this.textBound.width * scale, this.textBound.height * scale)
        this.curveText *= scale
        this.curveTextR *= scale
        this.curveTextOrgSize = this.curveTextOrgSize.times(scale)
        this.curveTextW *= scale
        this.curveTextCharSpacing *= scale
    }

    /**
     * Resizes the text to the given width, then re-centers it.
     */
    override fun fixFontJustifyFromWidth(width: Float) {
        // Keeps the old size object: textBound is replaced, not mutated, so prevBound still holds
        // the pre-scale width.
        var prevBound = textBound
        if(curveText == 0f) {
            // Straight text: scale = width / current text width. For example, 150 / 100 with a
            // factor of 1 gives 1.5.
            val scale1_ = (width / this.textBound.width) * scaleAfterAligmentResize


            this.newFontSize = (this.newFontSize * scale1_)
            this.textBound = CGSize(this.textBound.width * scale1_, this.textBound.height * scale1_)
            // If orgBound matched the text exactly, it takes the new size. Otherwise it grows by
            // the same change, which keeps any extra margin.
            if (prevBound == this.orgBound) {
                this.setOrgBound(this.textBound)
            } else {
                this.setOrgBound(
                    CGSize(
                        this.orgBound.width + this.textBound.width - prevBound.width,
                        this.orgBound.height + this.textBound.height - prevBound.height
                    )
                )
            }
        } else {
            // Curved text scales against orgBound, which already includes the curve overhang, and
            // goes through makeOrgScale.
            val scale_= (width / orgBound.width) * scaleAfterAligmentResize
            makeOrgScale(scale_)
        }

        // Shifts left by half the width change so the center stays put, e.g. a change from 100 to
        // 150 moves x by -25.
        this.setOrgTranslate(CGPoint(this.orgTranslate.x -  ((width - prevBound.width) * 0.5f), this.orgTranslate.y))
        this.calculateOrgFrame()
        translateTextWithAlignment(TextStyleAlignment.center, 0f, width)

    }

    fun sizeOfText(): CGSize {
        // Measures the whole text with the current paint font and size.
        return paint.getTextSize(this.text)
    }

    fun absDescenderOfText(): Float {
        // Measured with the step's current paint, so the font name and size must be set first.
        return paint.absDescenderFromText(this.text)
    }

    companion object {

        fun createTextDrawingStep(): TextDrawingStep {

            return TextDrawingStep()
        }
    }
}
