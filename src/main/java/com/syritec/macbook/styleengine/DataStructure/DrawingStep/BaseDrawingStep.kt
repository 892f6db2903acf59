/*
 * Models one drawable step of a styled layout: an original placement (orgTranslate, orgRotate,
 * orgBound) that scaling, translation and text alignment rewrite, plus user edits (translate,
 * rotate, scale, alpha) layered on top when enableUserControl is set. calculateOrgFrame turns the
 * original placement into orgFrame, which alignment and the transform matrix read, so it is rerun
 * after each change to those values. draw needs canvas and config assigned first; it concatenates
 * defaultTransformMatrix, resolves the paint colour from targetColor or the config, and hands off
 * to the subclass's actualDrawOn. Colour changes go through changeColorTo, which can borrow a
 * linked step's colour.
 */
package com.syritec.macbook.styleengine.DataStructure.DrawingStep

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.StyleController.TextStyleAlignment
import com.syritec.macbook.styleengine.DataStructure.applyMatrix
import com.syritec.macbook.styleengine.DataStructure.applyRotate
import com.syritec.macbook.styleengine.DataStructure.createRotateMatrix
import com.syritec.macbook.styleengine.DataStructure.rectF
import com.syritec.macbook.styleengine.DataStructure.rotate
import com.syritec.macbook.styleengine.DataStructure.scale
import com.syritec.macbook.styleengine.DataStructure.translate
import com.syritec.macbook.styleengine.Extensions.MyPaint
import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.math.roundToInt

/**
 * Subclasses supply only actualDrawOn; draw hands it a canvas already moved into the step's local
 * space and a paint with colour, alpha and fill style set.
 */
abstract class BaseDrawingStep {
    /**
     * Held weakly so a step does not keep its parent alive; get() may return null.
     */
    var parent: WeakReference<BaseDrawingStep>? = null
    open var enableUserControl: Boolean = false
    var isUserStep: Boolean = false
    var isArtStep: Boolean = false
    /**
     * Top-left of orgFrame: calculateOrgFrame copies it into the frame's origin, and makeOrgScale
     * scales it together with the bound.
     */
    @JvmField var orgTranslate: CGPoint = CGPoint.zero
    @JvmField var orgRotate: Float = 0.0f
    @JvmField var orgBound: CGSize = CGSize.zero       // Original size
    @JvmField var orgFrame: CGRect = CGRect.zero
    @JvmField var orgWidthSpace: Float = 0.0f
    @JvmField var skipMyBound: Boolean = false

    /**
     * Backing store for userFrame; a zero width and height marks it as not yet computed.
     */
    private var _userFrame: CGRect = CGRect.zero
    @JvmField var userTranslate: CGPoint = CGPoint.zero
    @JvmField var userRotate: Float = 0.0f
    @JvmField var userScale: CGSize = CGSize(1.0f, 1.0f)
    @JvmField var userHidden: Boolean = false
    open var userAlpha: Float = 1.0f
    @JvmField var userErasingPaths: MutableList<Any> = ArrayList()
    @JvmField var shadowOffset: CGSize = CGSize.zero
    @JvmField var shadowBlur: Float = 0.0f
    var shadowColor: Int? = null
    var targetColor: Int? = null
    var isColorInverted: Boolean = false
    var invertedColor: Int? = null
    var onSolidMainBG: Boolean = false
    @JvmField var disableHorizontalTranslate: Boolean = false
    /**
     * Weakly held step whose targetColor an inverted step copies in changeColorTo when it is not
     * on a solid main background.
     */
    var stepLinker: WeakReference<BaseDrawingStep>? = null
    var paint: MyPaint = MyPaint()
    var canvas: Canvas? = null
    @JvmField var config: StyleDrawingConfig? = null
    @JvmField var disableOrgTranslate: Boolean = false
    @JvmField var disableOrgRotate: Boolean = false
    @JvmField var disableOrgSkew: Boolean = false
    /**
     * Starts true, unlike the other disable flags.
     */
    @JvmField var disableShadow: Boolean = true
    @JvmField var debugFrame: Boolean = false

    open fun fixFontJustifyFromWidth(width: Float) {}
    open val representText: String get() { return "" }
    open fun resetErasingData() {
        userErasingPaths.clear()
    }

    fun getOrgTranslate(): CGPoint {
        return this.orgTranslate
    }

    fun setOrgTranslate(org_translate: CGPoint) {
        this.orgTranslate = org_translate
    }

    fun getOrgRotate(): Float {
        return this.orgRotate
    }

    fun setOrgRotate(org_rotate: Float) {
        this.orgRotate = org_rotate
    }

    fun getOrgBound(): CGSize {
        return this.orgBound
    }

    fun setOrgBound(org_bound: CGSize) {
        this.orgBound = org_bound
    }

    fun getOrgFrame(): CGRect {
        return this.orgFrame
    }

    fun setOrgFrame(org_frame: CGRect) {
        this.orgFrame = org_frame
    }

    fun getOrgWidthSpace(): Float {
        return this.orgWidthSpace
    }

    fun setOrgWidthSpace(org_width_space: Float) {
        this.orgWidthSpace = org_width_space
    }

    fun getSkipMyBound(): Boolean {
        return this.skipMyBound
    }

    fun setSkipMyBound(skip_my_bound: Boolean) {
        this.skipMyBound = skip_my_bound
    }

    // Bound rotated and scaled around the center of orgFrame, then moved by the user translate
    fun calculateUserFrame() {
        // Worked case: orgBound 100x50, orgFrame centre (60,40), userTranslate (5,0); if the
        // transformed rect keeps its origin at (-50,-25), the result origin is (15,15).
        val center = this.orgFrame.center
        val oriF = CGRect(-orgBound.width / 2.0f, -orgBound.height / 2.0f, orgBound)
        val mat = (orgRotate + userRotate).createRotateMatrix()
        mat.scale(userScale)
        // Assigning through the setter replaces _userFrame, so the next two lines shift the new
        // rect in place.
        this.userFrame = oriF.applyMatrix(mat)
        this._userFrame.x = this._userFrame.x + center.x + userTranslate.x
        this._userFrame.y = this._userFrame.y + center.y + userTranslate.y
    }

    var userFrame: CGRect
        get() {
            // Computed lazily; a frame whose real size is zero is recomputed on every read, and
            // later changes to user values do not refresh a cached frame until calculateUserFrame
            // is called again.
            if (this._userFrame.width == 0.0f && this._userFrame.height == 0.0f) { this.calculateUserFrame() }

            return this._userFrame
        }
        set(value) { this._userFrame = value }

    fun getUserTranslate(): CGPoint {
        return this.userTranslate
    }

    fun setUserTranslate(user_translate: CGPoint) {
        this.userTranslate = user_translate
    }

    fun getUserRotate(): Float {
        return this.userRotate
    }

    fun setUserRotate(user_rotate: Float) {
        this.userRotate = user_rotate
    }

    fun getUserScale(): CGSize {
        return this.userScale
    }

    fun setUserScale(user_scale: CGSize) {
        this.userScale = user_scale
    }

    fun getUserHidden(): Boolean {
        return this.userHidden
    }

    fun setUserHidden(user_hidden: Boolean) {
        this.userHidden = user_hidden
    }

    fun getUserErasingPaths(): MutableList<Any> {
        return this.userErasingPaths
    }

    fun setUserErasingPaths(user_erasing_paths: MutableList<Any>) {
        this.userErasingPaths = user_erasing_paths
    }

    fun getShadowOffset(): CGSize {
        return this.shadowOffset
    }

    fun setShadowOffset(shadow_offset: CGSize) {
        this.shadowOffset = shadow_offset
    }

    fun getShadowBlur(): Float {
        return this.shadowBlur
    }

    fun setShadowBlur(shadow_blur: Float) {
        this.shadowBlur = shadow_blur
    }

    fun getDisableHorizontalTranslate(): Boolean {
        return this.disableHorizontalTranslate
    }

    fun setDisableHorizontalTranslate(disable_horizontal_translate: Boolean) {
        this.disableHorizontalTranslate = disable_horizontal_translate
    }

    fun getConfig(): StyleDrawingConfig? {
        return this.config
    }

    fun setConfig(config: StyleDrawingConfig?) {
        this.config = config
    }

    fun getDisableOrgTranslate(): Boolean {
        return this.disableOrgTranslate
    }

    fun setDisableOrgTranslate(disable_org_translate: Boolean) {
        this.disableOrgTranslate = disable_org_translate
    }

    fun getDisableOrgRotate(): Boolean {
        return this.disableOrgRotate
    }

    fun setDisableOrgRotate(disable_org_rotate: Boolean) {
        this.disableOrgRotate = disable_org_rotate
    }

    fun getDisableOrgSkew(): Boolean {
        return this.disableOrgSkew
    }

    fun setDisableOrgSkew(disable_org_skew: Boolean) {
        this.disableOrgSkew = disable_org_skew
    }

    fun getDisableShadow(): Boolean {
        return this.disableShadow
    }

    fun setDisableShadow(disable_shadow: Boolean) {
        this.disableShadow = disable_shadow
    }

    fun getDebugFrame(): Boolean {
        return this.debugFrame
    }

    fun setDebugFrame(debug_frame: Boolean) {
        this.debugFrame = debug_frame
    }

    fun calculateOrgFrame() {
        // The rect is rotated by orgRotate, then its origin is overwritten with orgTranslate, so
        // only the rotated size survives from the first step.
        this.orgFrame = CGRect(0.0f, 0.0f, this.orgBound).applyRotate(this.orgRotate)
        this.orgFrame.origin = this.orgTranslate
    }

    open fun makeOrgScale(scale: Float) {
        this.orgTranslate =
            CGPoint(this.orgTranslate.x * scale, this.orgTranslate.y * scale)
        this.orgBound = CGSize(this.orgBound.width * scale, this.orgBound.height * scale)
        // Width space scales with the bound so spacing stays proportional; the frame is then
        // rebuilt from the scaled values.
        this.orgWidthSpace *= scale
        this.calculateOrgFrame()
    }

    open fun makeOrgTranslate(trans: CGPoint) {
        this.calculateOrgFrame()
        // The frame is rebuilt after the shift so orgFrame.origin matches the new translate.
        this.orgTranslate = CGPoint(this.orgTranslate.x + trans.x, this.orgTranslate.y + trans.y)
        this.calculateOrgFrame()
    }

    fun translateTextWithAlignment(
        alignment: TextStyleAlignment,
        percent: Float,
        width: Float
    ) {
        // Writes x in place on the existing orgTranslate point and reads orgFrame.width, so
        // orgFrame must be current before this call. Example: width 300, frame width 100: right
        // gives 200, center 100, leftToRight with percent 0.25 gives 50, rightToLeft gives 150.
        this.orgTranslate.x =
            when (alignment) {
                TextStyleAlignment.left -> 0.0f
                TextStyleAlignment.right -> width - this.orgFrame.width
                TextStyleAlignment.center,
                TextStyleAlignment.justify,
                TextStyleAlignment.tuningJustify -> (width - this.orgFrame.width) / 2

                // When the frame is at least as wide as the space, both directional modes fall
                // back to centring, e.g. width 100 and frame 140 give -20.
                TextStyleAlignment.leftToRight -> if (this.orgFrame.width >= width) (width - this.orgFrame.width) * 0.5f else (width - this.orgFrame.width) * percent
                TextStyleAlignment.rightToLeft -> if (this.orgFrame.width >= width) (width - this.orgFrame.width) * 0.5f else (1 - percent) * (width - this.orgFrame.width)
                TextStyleAlignment.random -> getRandom(width - this.orgFrame.width)
                else -> this.orgTranslate.x
            }
        // Rebuilds orgFrame so its origin picks up the new x.
        this.calculateOrgFrame()
    }

    fun defaultTransformMatrix(): Matrix {
        val matrix = Matrix()
        // Steps are composed in this order: original origin, user offset, original rotation, then
        // user rotate and scale.
        if (!this.disableOrgTranslate) { matrix.translate(this.orgFrame.origin) }
        if (enableUserControl) { matrix.translate(this.userTranslate) }
        if (!this.disableOrgRotate) {
            // Translating by the negated origin of the rotated rect moves the rotated content so
            // that rect's origin lands at the frame origin.
            val gBound = CGRect(CGPoint.zero, orgBound).applyRotate(orgRotate)
            matrix.translate(CGPoint(-gBound.x, -gBound.y))
            matrix.rotate(orgRotate)
        }

        if (enableUserControl) {
            // User rotation and scale pivot on the bound centre: move there, transform, move back.
            matrix.translate(CGPoint(orgBound.width / 2.0f, orgBound.height / 2.0f))
            // Near-zero user rotations are skipped.
            if (kotlin.math.abs(userRotate) > 0.00001) { matrix.rotate(userRotate) }
            matrix.scale(userScale)
            matrix.translate(CGPoint(-orgBound.width / 2.0f, -orgBound.height / 2.0f))
        }
        return matrix
    }

    open fun changeColorTo(color: Int, config: StyleDrawingConfig) {
        this.targetColor = color
        // On a solid main background the inverted colour is just the requested colour; otherwise a
        // live linked step's targetColor replaces it and the config inverts that, so the linked
        // step must already hold a targetColor or the !! throws.
        if (this.isColorInverted) {
            if (this.onSolidMainBG) { this.invertedColor = color
            } else {
                val linkedStep = this.stepLinker?.get()
                if (linkedStep != null) { this.targetColor = linkedStep.targetColor }
                this.invertedColor = config.requestInvertedColor(this.targetColor!!)
            }
        } else {
            // Non-inverted steps clear any cached inverted colour.
            this.invertedColor = null
        }
    }

    open fun changeColorFromConfig(config: StyleDrawingConfig) {
        this.changeColorTo(config.requestColor(), config)
    }

    open fun changeShadowColorFromConfig(config: StyleDrawingConfig) {
        this.shadowColor = config.shadowColor
    }

    open fun draw() {
        // Without a canvas or config nothing is drawn and the canvas is left untouched.
        if (this.canvas == null || this.config == null) { return }
        // save and restore bracket the concat so this step's transform does not carry into later
        // steps on the same canvas.
        canvas!!.save()
        canvas!!.concat(this.defaultTransformMatrix())

        // With no targetColor, the config colour is cached into targetColor. An inverted step
        // paints the inverted colour.
        paint.color = (this.targetColor ?: config!!.requestColor().also { this.targetColor = it }).let { color ->
            if (this.isColorInverted) this.invertedColor ?: config!!.requestInvertedColor(color) else color
        }
        // An out-of-range userAlpha keeps the alpha that came with the colour. Example: 0.5 gives
        // 127, since toInt truncates 127.5.
        if (enableUserControl && userAlpha in 0.0f..1.0f) {
            paint.alpha = (userAlpha * 255).toInt()
        }
        paint.style = Paint.Style.FILL

        this.actualDrawOn(canvas!!, paint)

        // Debug outline of the untransformed bound in local coordinates, skipped for
        // SplitDrawingStep.
        if (this.debugFrame && this !is SplitDrawingStep) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = debugLineWidth
            paint.color = Color.parseColor(debugOrgFrameColor)
            canvas!!.drawRect(CGRect(0.0f, 0.0f, orgBound).rectF, paint)
        }

        canvas!!.restore()
    }
    fun erasingDraw() {
        TODO()
    }
    open fun getColor(): Int {
        // Resolves colour the same way as draw, but with neither targetColor nor config set the !!
        // throws.
        var color = this.targetColor ?: this.config!!.requestColor().apply { this@BaseDrawingStep.targetColor = this }
        if (this.isColorInverted) {
            color = this.invertedColor ?: this.config?.requestInvertedColor(color) ?: color
        }
        if (enableUserControl) {
            (userAlpha * 255).roundToInt()
        }
        return color
    }

    val userPaintAlpha: Int
        get() {
            // Rounds, so 0.5 gives 128, one more than the truncated alpha draw sets; 255 when user
            // control is off.
            return if (enableUserControl) { ( userAlpha * 255).roundToInt() } else 255
        }

    abstract fun actualDrawOn(canvas: Canvas, paint: Paint)
}
