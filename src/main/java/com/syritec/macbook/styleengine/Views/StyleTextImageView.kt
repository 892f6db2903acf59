/*
 * Shows a background image with a styled text group over it and turns touches and slider callbacks
 * into edits of the shared StyleDrawingConfig. Children are stacked as image, tint overlay,
 * sub-section drawing, StyleSectionView, grid and, when debugging, a debug view. onMeasure fits
 * the view to the bitmap's aspect, and onLayout fills the children and centres the section. In
 * Main mode, pan, pinch and two-finger rotation change whole-group values that the section reads
 * when getChildStaticTransformation runs here; in Layer mode they act on the selected step. When
 * invert, colour texture or gradient is active, a full-size redraw in the sub-section view
 * replaces the live section between gestures.
 */
package com.syritec.macbook.styleengine.Views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Transformation
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import com.syritec.macbook.styleengine.DataStructure.getRectF
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectType
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.StyleEngine.drawToFullSize
import com.syritec.macbook.styleengine.Views.Utils.CustomScaleGestureDetector
import com.syritec.macbook.styleengine.Views.Utils.RotationGestureDetector
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

private const val DEBUG_TAG = "Gestures"

@SuppressLint("ViewConstructor")
class StyleTextImageView(context: Context) : BaseStyleView(context),
    RotationGestureDetector.OnRotationGestureListener, ChildViewRenderingDelegate {
    // API

    val currentImage: Bitmap?
        get() = this.imageBitmap
    /**
     * Result and config are read through sectionView, so displayResult there replaces what this
     * view sees.
     */
    val currentResult: GroupDrawingStep?
        get() = sectionView.currentResult

    val currentConfig: StyleDrawingConfig
        get() = sectionView.currentConfig
    /**
     * Runs on every assignment, even of the same value: Layer notifies the listener, Main clears
     * the layer selection.
     */
    var mode: StyleTextMode = StyleTextMode.Main
        set(new) {
            field = new
            when (field) {
                StyleTextMode.Layer -> {
                    listener?.hasChangedModeToLayer()
                }
                StyleTextMode.Main -> {
                    sectionView.changeToMainFrameMode()
                }
                else -> {

                }
            }
        }
    /**
     * Decides whether setColorFromPicker sets a solid colour or one end of the gradient.
     */
    var colorMode: ColorPickerMode = ColorPickerMode.SolidColor

    // Events
    private val listener = context as? StyleTextImageViewEventCapture

    /**
     * Initializers run in declaration order, so this block runs before sectionView and the other
     * children below exist and must not touch them.
     */
    init {
        this.setClipChildren(false)
        this.setStaticTransformationsEnabled(true)
    }

    /**
     * Config rotation captured when a two-finger rotation starts; each event's angle is applied
     * relative to it.
     */
    private var beginRotation: Float = 0f

    override fun getChildStaticTransformation(child: View?, t: Transformation?): Boolean {

        if (child is StyleSectionView) {
            // This call also recomputes the section's bounds and the config's output values for
            // every draw.
            child.refreshTransform(t)

            if (this.currentConfig.debugFrame) {
                debugPoints = child.convertRectToParent(child.realBounds)
                debugExpandedPoints = child.convertRectToParent(
                    child.realBounds.scaleAtCenter(currentConfig.expandSizeView)
                )
                // Axis-aligned box around the expanded corner points.
                debugExpandedPoints?.let { debugRect = CGRect.rectFromPoints(it) }

                debugView.invalidate()
            }

            return true
        }

        return super.getChildStaticTransformation(child, t)
    }

    /**
     * Stays zero until a bitmap is set; onMeasure only fits to the bitmap's aspect once it is
     * non-zero.
     */
    private val bitmapSize: CGSize = CGSize.zero

    /**
     * requestLayout makes onMeasure refit the view to the new bitmap's aspect.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)

        bitmapSize.width = bitmap.width.toFloat()
        bitmapSize.height = bitmap.height.toFloat()

        imageBitmap = bitmap
        this.requestLayout()
    }

    /**
     * With a sub-section effect, the live section is kept visible and a flag marks the full-size
     * redraw as pending until childViewRenderingCompleted arrives.
     */
    fun displayResult(
        res: GroupDrawingStep,
        config: StyleDrawingConfig = StyleDrawingConfig.sharedConfig
    ) {
        sectionView.displayResult(res, config)
        this.requestLayout()

        if (useSubSection()) {
            displaySubSection(forceToDisplaySectionView = true)
            requireSubSectionDraw = true
        }
    }

    /**
     * Does nothing without a result. Solid colour in Main mode resets all colours before setting
     * mainColor and pushing it to the steps; in Layer mode only the selected step changes.
     * Gradient ends only redraw the sub-section.
     */
    fun setColorFromPicker(color: Int) {
        val theResult = this.currentResult ?: return

        when (colorMode) {
            ColorPickerMode.SolidColor -> {
                if (mode == StyleTextMode.Main) {
                    this.currentConfig.resetAllColors()
                    this.currentConfig.mainColor = color
                    theResult.changeColorFromConfig(currentConfig)
                    redisplayOnColorChanged()
                } else {
                    layerChangeColorTo(color)
                }
            }
            ColorPickerMode.GradientStart -> {
                this.currentConfig.gradStartColor = color

                subSectionView.invalidate()
            }
            ColorPickerMode.GradientEnd -> {
                this.currentConfig.gradEndColor = color

                subSectionView.invalidate()
            }
        }
    }

    /**
     * With no result it returns mainColor, and in Layer mode with no selection it returns white.
     */
    fun getCurrentColorForPicker(): Int {
        val theResult = this.currentResult ?: return this.currentConfig.mainColor

        return when (colorMode) {
            ColorPickerMode.SolidColor -> {
                when (mode) {
                    StyleTextMode.Main -> {
                        theResult.targetColor ?: this.currentConfig.mainColor
                    }
                    StyleTextMode.Layer -> {
                        sectionView.selectedLayer?.step?.getColor() ?: Color.WHITE
                    }
                }
            }
            ColorPickerMode.GradientStart -> {
                this.currentConfig.gradientStartColor
            }
            ColorPickerMode.GradientEnd -> {
                this.currentConfig.gradientEndColor
            }
        }
    }

    fun layerChangeColorTo(color: Int) {
        val theLayer = sectionView.selectedLayer ?: return

        theLayer.step.changeColorTo(color, currentConfig)
        theLayer.redisplayOnColorChanged()
    }

    /**
     * Main mode stores the group alpha and redistributes it between section and sub-section; Layer
     * mode sets both the selected step's value and its view's alpha.
     */
    fun setUserAlpha(alpha: Float) {
        when (mode) {
            StyleTextMode.Main -> {
                currentConfig.userAlpha = alpha

                refreshViewsAlpha()
            }
            StyleTextMode.Layer -> {
                val theLayer = sectionView.selectedLayer ?: return
                theLayer.step.userAlpha = alpha
                theLayer.alpha = alpha
            }
        }
    }
    fun getUserAlpha(): Float {
        return when (mode) {
            StyleTextMode.Main -> {
                currentConfig.userAlpha
            }
            StyleTextMode.Layer -> {
                sectionView.selectedLayer?.step?.userAlpha ?: 1f
            }
        }
    }

    fun redisplayOnColorChanged() {
        sectionView.redisplayOnColorChanged()

        // invalidate subSection if visible
        if (useSubSection() || isSubsectionDisplaying()) {
            displaySubSection()
        }
    }

    fun redisplayOnTextEffectChanged() {
        redisplayOnColorChanged()
    }

    fun redisplayOnGradientColorChanged() {
        subSectionView.invalidate()
    }

    /**
     * A missing tint is set to black first, then shown with tintAlpha.
     */
    fun redisplayOnTintColorChanged() {
        if (currentConfig.tintColor == null) {
            currentConfig.tintColor = Color.rgb(0, 0, 0)
        }
        val tintColor = currentConfig.tintColor
        if (tintColor != null) {
            if (tintColorView.visibility != View.VISIBLE) {
                tintColorView.visibility = View.VISIBLE
            }
            tintColorView.setBackgroundColor(tintColor)
            tintColorView.alpha = currentConfig.tintAlpha
        } else {
            if (tintColorView.visibility != View.INVISIBLE) {
                tintColorView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * While the sub-section is in use, the live section stays at half alpha and the sub-section
     * carries the user alpha.
     */
    private fun refreshViewsAlpha() {
        if (useSubSection()) {
            sectionView.alpha = 0.5f
            subSectionView.alpha = currentConfig.userAlpha
        } else {
            sectionView.alpha = currentConfig.userAlpha
        }
    }

    // 3D Rotation
    fun reset3DRotation() {
        currentConfig.user3DRotation.x = 0f
        currentConfig.user3DRotation.y = 0f

        ViewCompat.postInvalidateOnAnimation(sectionView)
        reDrawSubSectionWithMotionState()
    }

    fun rotate3DHorizontal(progress: Float) {
        // Progress 0.5 gives 0, and each unit away from it adds 0.85π radians; for example,
        // progress 1 gives about 1.335 rad, or 76.5°.
        currentConfig.user3DRotation.y = (progress - 0.5f) * PI.toFloat() * (17f / 20f)
        ViewCompat.postInvalidateOnAnimation(sectionView)
    }

    fun rotate3DVertical(progress: Float) {
        currentConfig.user3DRotation.x = (progress - 0.5f) * PI.toFloat() * (17f / 20f)
        ViewCompat.postInvalidateOnAnimation(sectionView)
    }

    fun rotate3DBegan() {
        refreshHiddenOfViewsWithTouchState(TouchState.Begin)
    }

    fun rotate3DEnd() {
        refreshHiddenOfViewsWithTouchState(TouchState.End)
    }

    // Gestures(User Control)
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Let the ScaleGestureDetector inspect all events.
        if (event != null) {
            // Each detector is called on its own line before combining, so no short-circuit can
            // keep an event from a detector.
            var didConsume = rotationDetector.onTouchEvent(event)
            val scaleRes = scaleDetector.onTouchEvent(event)
            val panRes = panDetector.onTouchEvent(event)

            didConsume = scaleRes || didConsume
            didConsume = panRes || didConsume

            // Consume touchEvent
            if (didConsume) {

                // In Main mode the section is invalidated so its static transform picks up the
                // changed config.
                if (mode != StyleTextMode.Layer) {
                    ViewCompat.postInvalidateOnAnimation(sectionView)
                }

                reDrawSubSectionWithMotionState(event.actionMasked)

                // At gesture end a layer pan is closed and the grid is hidden.
                if (event.actionMasked == MotionEvent.ACTION_UP ||
                    event.actionMasked == MotionEvent.ACTION_CANCEL
                ) {
                    if (mode == StyleTextMode.Layer) {
                        sectionView.panLayerEnd()
                    }
                    refreshGridViewWithTouchState(TouchState.End)
                }

                return true
            }

            // super is consulted only when no detector used the event.
            return super.onTouchEvent(event) || didConsume
        } else {
            return super.onTouchEvent(event)
        }
    }

    private val rotationDetector = RotationGestureDetector(this)
    private val panDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes onTouchEvent consume the down event, so the view keeps receiving
        // the rest of the gesture. The listener is told only when panLayerBegan returns a view,
        // which may be the earlier selection.
        override fun onDown(e: MotionEvent?): Boolean {
            if (mode == StyleTextMode.Layer && e != null) {
                if (sectionView.panLayerBegan(e.x, e.y) != null) {
                    listener?.onLayerSelectedChanged()
                }
            }

            refreshHiddenOfViewsWithTouchState(TouchState.Begin)
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            when (mode) {
                StyleTextMode.Main -> {
                    panMainFrame(distanceX, distanceY)
                }
                StyleTextMode.Layer -> {
                    sectionView.panLayer(distanceX, distanceY)
                }
            }

            refreshHiddenOfViewsWithTouchState(TouchState.Moving)
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // With no listener, the default result from super is returned.
            listener?.onDoubleTap() ?: return super.onDoubleTap(e)
            return true
        }

        override fun onLongPress(e: MotionEvent?) {
            // A long press in Main switches to Layer, whose setter notifies the listener, then
            // selects the pressed layer or the first one.
            if (mode != StyleTextMode.Layer) {
                mode = StyleTextMode.Layer

                e?.run {
                    sectionView.selectLayerOrFirstLayer(e.x, e.y)
                }
            }

            super.onLongPress(e)
        }
    }).apply {
        this.setIsLongpressEnabled(true)
    }

    private val scaleDetector =
        CustomScaleGestureDetector(context, object : CustomScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(detector: CustomScaleGestureDetector): Boolean {
                refreshHiddenOfViewsWithTouchState(TouchState.Begin)
                return super.onScaleBegin(detector)
            }

            override fun onScale(detector: CustomScaleGestureDetector): Boolean {
                // The scale is multiplied by each event's factor, so successive events compound.
                currentConfig.userScale *= detector.scaleFactor
                currentConfig.userScale.clamp(
                    minValue = currentConfig.minScale,
                    maxValue = currentConfig.maxScale
                )

                refreshHiddenOfViewsWithTouchState(TouchState.Moving)
                return true
            }

            override fun onScaleEnd(detector: CustomScaleGestureDetector) {
                super.onScaleEnd(detector)
                refreshHiddenOfViewsWithTouchState(TouchState.End)
            }
        })

    /**
     * Drag distances are previous minus current, hence subtraction. Translation is bounded by
     * ±0.45 times (view size + section size / standardViewScale) per axis; for example, width
     * 1000, section width 400 and scale 2 give ±540.
     */
    private fun panMainFrame(distanceX: Float, distanceY: Float) {
        val newX = currentConfig.userTranslation.x - distanceX
        val newY = currentConfig.userTranslation.y - distanceY

        val clampedX = max(
            -(width + sectionView.width / currentConfig.standardViewScale) * .45f,
            newX
        )
        currentConfig.userTranslation.x =
            min(
                (width + sectionView.width / currentConfig.standardViewScale) * .45f,
                clampedX
            )
        val clampedY = max(
            -(height + sectionView.height / currentConfig.standardViewScale) * .45f,
            newY
        )

        currentConfig.userTranslation.y =
            min(
                (height + sectionView.height / currentConfig.standardViewScale) * .45f,
                clampedY
            )
    }

    private fun pan3DRotate(px: Float, py: Float) {
        // Dragging the full height or width changes the matching rotation by π radians.
        currentConfig.user3DRotation.x -= py / height * PI.toFloat()
        currentConfig.user3DRotation.y += px / width * PI.toFloat()
    }

    override fun OnBeginRotation() {
        beginRotation = currentConfig.userRotation
        refreshHiddenOfViewsWithTouchState(TouchState.Begin)
    }

    /**
     * Rotation is set from the start value on each event rather than accumulated.
     */
    override fun OnRotation(rotationDetector: RotationGestureDetector) {
        val angle: Float = rotationDetector.angle
        currentConfig.userRotation = beginRotation - angle
        refreshHiddenOfViewsWithTouchState(TouchState.Moving)
    }

    override fun OnEndRotation() {
        refreshHiddenOfViewsWithTouchState(TouchState.End)
    }

    /**
     * True for the invert effect, a colour texture or a gradient colour.
     */
    private fun useSubSection(): Boolean {
        return when {
            currentConfig.textEffect == EffectType.Invert -> {
                true
            }
            currentConfig.isColorTexture -> {
                true
            }
            currentConfig.isGradientColor -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun isSubsectionDisplaying(): Boolean {
        return subSectionView.visibility == View.VISIBLE
    }

    private enum class TouchState {
        Begin,
        Moving,
        End
    }
    /**
     * Without a sub-section the live section is always shown. With one, a gesture start shows the
     * live section, its end shows the rendered sub-section, and moving changes nothing; the grid
     * follows the same state.
     */
    private fun refreshHiddenOfViewsWithTouchState(state: TouchState) {
        if (!useSubSection()) {
            sectionView.visibility = View.VISIBLE
            subSectionView.visibility = View.INVISIBLE
        } else {
            when (state) {
                TouchState.Begin -> {
                    sectionView.visibility = View.VISIBLE
                    subSectionView.visibility = View.INVISIBLE
                }
                TouchState.End -> {
                    sectionView.visibility = View.INVISIBLE
                    subSectionView.visibility = View.VISIBLE
                }
                TouchState.Moving -> {}
            }
        }

        refreshGridViewWithTouchState(state)
    }

    private fun refreshGridViewWithTouchState(touchState: TouchState) {
        when (touchState) {
            TouchState.Begin -> {
                gridView.visibility = View.VISIBLE
            }
            TouchState.End -> {
                gridView.visibility = View.INVISIBLE
            }
            TouchState.Moving -> {}
        }
    }

    /**
     * The default of ACTION_UP makes calls from outside touch handling redraw at once. Only up and
     * cancel refresh output data, redraw the sub-section and swap it in.
     */
    private fun reDrawSubSectionWithMotionState(state: Int = MotionEvent.ACTION_UP) {
        if (!useSubSection()) {
            return
        }

        if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL) {
            sectionView.updateOutputData()
            subSectionView.invalidate()

            refreshHiddenOfViewsWithTouchState(TouchState.End)
        }
    }

    // Layout

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The super pass gives the space available, which is then shrunk to the bitmap's aspect.
        // For example, 1080x1920 with a 2000x1000 bitmap gives scale 0.54 and 1080x540.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = this.measuredWidth
        val height = this.measuredHeight

        if (bitmapSize != CGSize.zero) {
            val minScale = min(width / bitmapSize.width, height / bitmapSize.height)

            val neededWidth = minScale * bitmapSize.width //可适应的宽
            val neededHeight = minScale * bitmapSize.height //可适应的高

            this.setMeasuredDimension(neededWidth.roundToInt(), neededHeight.roundToInt())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The grid path depends on width and height, so it is rebuilt on every size change.
        configGridViewDashPath()
    }

    /**
     * The image, tint and every DrawingView fill the view, and the section is centred by
     * layoutInSize; the image size is recorded as the output image size.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t

        for (i in 0 until this.childCount) {
            val child: View = this.getChildAt(i)
            if (child is ImageView) {
                imageView.layout(0, 0, width, height)
                this.currentConfig.outputImageSize.width = width.toFloat()
                this.currentConfig.outputImageSize.height = height.toFloat()
            } else if (child is StyleSectionView) {
                sectionView.layoutInSize(width, height)
            } else if (child is DrawingView) {
                child.layout(0, 0, width, height)
            } else if (child == tintColorView) {
                child.layout(0, 0, width, height)
            }
        }
    }

    // Layer Control

    fun onLayerRotateBegan() {
        refreshHiddenOfViewsWithTouchState(TouchState.Begin)
    }

    fun onLayerRotateChanged(value: Float) {
        val theTargetLayer = sectionView.selectedLayer ?: return

        // A value of 0.5 gives 180°. The frame is only recalculated in onLayerRotateEnd.
        theTargetLayer.step.userRotate = value * 2f * 180
        ViewCompat.postInvalidateOnAnimation(theTargetLayer)
    }

    fun onLayerRotateEnd() {
        sectionView.selectedLayer?.step?.calculateUserFrame()
        reDrawSubSectionWithMotionState()
        refreshGridViewWithTouchState(TouchState.End)
    }

    fun onLayerScaleBegan() {
        refreshHiddenOfViewsWithTouchState(TouchState.Begin)
    }

    /**
     * This is the inverse of getCurrentLayerScale; for example, min 0.5, max 2.5 and value 0.25
     * give a scale of 1.0.
     */
    fun onLayerScaleChanged(value: Float) {
        val theTargetLayer = sectionView.selectedLayer ?: return

        // linear interpolation between the min and max layer scale
        val finalValue =
            value * (currentConfig.maxLayerScale - currentConfig.minLayerScale) + currentConfig.minLayerScale

        theTargetLayer.step.userScale.width = finalValue
        theTargetLayer.step.userScale.height = finalValue

        ViewCompat.postInvalidateOnAnimation(theTargetLayer)
    }

    fun onLayerScaleEnd() {
        sectionView.selectedLayer?.step?.calculateUserFrame()
        reDrawSubSectionWithMotionState()
        refreshGridViewWithTouchState(TouchState.End)
    }

    fun onLayerTranslate(trans: CGPoint) {
        // The passed point is changed in place by translateLayer.
        sectionView.translateLayer(trans)
        reDrawSubSectionWithMotionState()
    }

    // Sub Views & View initializers
    private val imageView = ImageView(context)
    private val tintColorView = View(context)
    private val subSectionView = DrawingView(context)
    private val gridView = DrawingView(context)
    /**
     * Public so that callers can reach the layer selection and section state directly.
     */
    val sectionView = StyleSectionView(context)

    // Used for debug layout frames
    private val debugView: DrawingView = DrawingView(context)
    var debugPoints: List<CGPoint>? = null
    var debugExpandedPoints: List<CGPoint>? = null
    var debugRect: CGRect? = null

    /**
     * Add order is drawing order: the image at the bottom, then tint, sub-section, section and
     * grid on top. The debug view is only added if debugFrame is set at construction.
     */
    init {
        addView(imageView)
        addView(tintColorView)
        addView(subSectionView)
        addView(sectionView)
        addView(gridView)

        if (this.currentConfig.debugFrame) {
            addView(debugView)
        }

        subSectionView.visibility = View.INVISIBLE
        subSectionView.enableBlendModeDrawing(true)
        gridView.visibility = View.INVISIBLE
        gridView.isEnabled = false
        gridView.alpha = 0.5f

        tintColorView.isEnabled = false
        tintColorView.visibility = View.INVISIBLE
    }

    /**
     * Set by displayResult and cleared once displaySubSection shows the rendered sub-section.
     */
    private var requireSubSectionDraw = false

    // 显示二级差分底图,
    private fun displaySubSection(forceToDisplaySectionView: Boolean = false) {
        // When forced, or when no effect needs it, the live section is shown instead.
        if (useSubSection() && !forceToDisplaySectionView) {
            requireSubSectionDraw = false
            Log.d("Event", "displaySubSection")
            subSectionView.visibility = View.VISIBLE
            sectionView.visibility = View.INVISIBLE

            subSectionView.alpha = currentConfig.userAlpha
            sectionView.alpha = 0.5f

            subSectionView.invalidate()
        } else {
            subSectionView.visibility = View.INVISIBLE
            sectionView.visibility = View.VISIBLE
            sectionView.alpha = currentConfig.userAlpha
        }
    }

    // Drawing
    private var imageBitmap: Bitmap? = null

    /**
     * Drawing callback shared by the DrawingView children; the view argument picks what is drawn.
     */
    override fun draw(canvas: Canvas, paint: Paint, rect: CGRect, view: DrawingView) {
        super.draw(canvas, paint, rect, view)

        if (view == subSectionView) {
            subSectionDrawOn(canvas, paint, rect)
        } else if (view == gridView) {
            gridViewDrawOn(canvas, paint, rect)
        } else if (view == debugView) {
            drawDebugView(canvas, paint, rect)
        }
    }

    /**
     * Indication mode, output alpha, shadow and user-control settings are overridden for the
     * full-size render, then restored in reverse order. Invert fills the canvas with the main
     * colour first.
     */
    private fun subSectionDrawOn(canvas: Canvas, paint: Paint, rect: CGRect) {
        val theResult = this.currentResult ?: return
        val mainColor = theResult.targetColor ?: this.currentConfig.mainColor

        val isIndicationMode = currentConfig.indicationMode
        this.currentConfig.indicationMode = false
        val configAlpha = currentConfig.internalOutputAlpha
        this.currentConfig.internalOutputAlpha = 1f
        val configShadow = currentConfig.internalShadow
        this.currentConfig.internalShadow = false
        val configUserControl = theResult.enableUserControl
        theResult.enableUserControl = true

        if (this.currentConfig.textEffect == EffectType.Invert) {
            canvas.drawColor(mainColor)
        }

        theResult.drawToFullSize(rect.size, canvas, this.currentConfig)

        theResult.enableUserControl = configUserControl
        this.currentConfig.internalShadow = configShadow
        this.currentConfig.internalOutputAlpha = configAlpha
        this.currentConfig.indicationMode = isIndicationMode
    }

    private var gridPath: Path? = null

    /**
     * Two vertical and two horizontal dashed lines at thirds of the view, drawn with a thin white
     * stroke and a black shadow.
     */
    private fun configGridViewDashPath() {
        val dashPathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)

        val gridPath = Path()
        gridPath.moveTo(width / 3f, 0f)
        gridPath.lineTo(width / 3f, height.toFloat())

        gridPath.moveTo(2 * width / 3f, 0f)
        gridPath.lineTo(2 * width / 3f, height.toFloat())

        gridPath.moveTo(0f, height / 3f)
        gridPath.lineTo(width.toFloat(), height / 3f)

        gridPath.moveTo(0f, 2 * height / 3f)
        gridPath.lineTo(width.toFloat(), 2 * height / 3f)

        val gridPaint = gridView.paint
        gridPaint.color = Color.WHITE
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = getDpToPixel(0.5f)

        gridPaint.pathEffect = dashPathEffect
        gridPaint.setShadowLayer(4f, getDpToPixel(0.5f), getDpToPixel(0.5f), Color.BLACK)

        this.gridPath = gridPath
    }

    private fun gridViewDrawOn(canvas: Canvas, paint: Paint, rect: CGRect) {
        // Nothing is drawn before the first size change builds the path.
        gridPath?.run {
            canvas.drawPath(this, paint)
        }
    }

    /**
     * Red outlines the section's real bounds, blue the expanded bounds, and yellow their
     * axis-aligned box.
     */
    private fun drawDebugView(canvas: Canvas, paint: Paint, rect: CGRect) {
        if (debugPoints != null) {
            paint.color = Color.RED
            paint.strokeWidth = 4f
            paint.style = Paint.Style.STROKE

            canvas.drawLinesFromPoints(debugPoints!!, paint)
        }

        if (debugExpandedPoints != null) {
            paint.color = Color.BLUE
            paint.strokeWidth = 4f
            paint.style = Paint.Style.STROKE

            canvas.drawLinesFromPoints(debugExpandedPoints!!, paint)
        }

        if (debugRect != null) {
            paint.color = Color.YELLOW
            paint.strokeWidth = 4f
            paint.style = Paint.Style.STROKE

            canvas.drawRect(debugRect!!.getRectF(), paint)
        }
    }

    // Delegates
    override fun childViewRenderingCompleted(sender: Any) {
        // Called by the section once all its steps have rendered. A pending sub-section display is
        // posted to the UI thread only when the context is an AppCompatActivity.
        this.currentConfig.indicationMode = false

        if (useSubSection() && requireSubSectionDraw) {
            context.let {
                if (it is AppCompatActivity) {
                    it.runOnUiThread {
                        displaySubSection()
                    }
                }
            }
        }
    }
}
