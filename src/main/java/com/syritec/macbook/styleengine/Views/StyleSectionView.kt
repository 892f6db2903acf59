/*
 * Shows one drawing-step group as a set of child step views, centred in its parent and scaled back
 * down from the standard view scale. displayResult clears the old children, builds one
 * StepDrawingView per non-split step and adds them, with optional debug views below and above. On
 * each draw the parent calls refreshTransform(Transformation). That call composes the user's snap
 * translation, scale and rotation into the static matrix and sets the 3D rotation on this view. It
 * then rebuilds realBounds from the visible children and writes output size, translation, rotation
 * and expanded points into the shared config. Layer gestures hit-test a point through the inverse
 * view matrix and move the chosen step through an inverse scale/rotation matrix.
 */
package com.syritec.macbook.styleengine.Views

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.view.animation.ScaleAnimation
import android.view.animation.Transformation

import androidx.core.view.ViewCompat

import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.SplitDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.debugFrameFillColor
import com.syritec.macbook.styleengine.DataStructure.applyMatrix
import com.syritec.macbook.styleengine.DataStructure.rotate
import com.syritec.macbook.styleengine.DataStructure.scale
import com.syritec.macbook.styleengine.DataStructure.translate
import com.syritec.macbook.styleengine.Extensions.clamp
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.Views.UserAction.UserAction
import com.syritec.macbook.styleengine.Views.UserAction.UserActionTranslate

import kotlin.math.min
import kotlin.math.roundToInt

class StyleSectionView(context: Context) : BaseStyleView(context), ChildViewRenderingDelegate {

    /**
     * Set by panLayerBegan only when a layer is selected; panLayer does nothing unless it holds a
     * UserActionTranslate.
     */
    private var currentAction: UserAction? = null
    /**
     * Null until displayResult; onLayout, layoutInSize, both refreshTransform paths and
     * generateAllStepView return early while it is null.
     */
    var currentResult:GroupDrawingStep? = null
    private var selectedView: StepDrawingView? = null
        set(value) {
            field = value
            viewList.forEach { it.setAsSelected(false) }
            field?.setAsSelected(true)
        }
    /**
     * Inverse of userScale followed by userSnapRotation, built by calculateLayerMatrix; maps
     * screen drag deltas into the group's unscaled, unrotated space.
     */
    private var layerCalculateMatrix: Matrix? = null
    /**
     * Rebuilt by the private refreshTransform on every transform pass, then extended with the user
     * transform in refreshTransform(Transformation).
     */
    override var staticTransform: Matrix? = null



    ////////////////////////////////
    // view logic
    ////////////////////////////////
    private val viewList:MutableList<StepDrawingView> = mutableListOf()
    /**
     * Senders that have reported finished rendering; being a set, repeat reports from the same
     * child are counted once.
     */
    private val drawnSet: MutableSet<Any> = mutableSetOf()

    var currentConfig:StyleDrawingConfig = StyleDrawingConfig.sharedConfig
    /**
     * onLayout stores the layout size here, but each transform pass overwrites it with the box
     * around the visible children's corners.
     */
    var realBounds: CGRect = CGRect.zero
    
    private val listener: StyleTextImageViewEventCapture? = if (context is StyleTextImageViewEventCapture) {context} else null
    private val debugView: View = View(context).apply {
        setBackgroundColor(Color.RED)
    }
    /**
     * Last hit-test point in local space, written on every selection whether or not debugFrame is
     * on; debugView is translated to it.
     */
    private val debugPoint:CGPoint = CGPoint.zero
    private val drawView:DrawingView = DrawingView(context).apply {
        setBackgroundColor(Color.parseColor(debugFrameFillColor))
    }

    /**
     * Children transformed past this view's bounds still draw, and getChildStaticTransformation is
     * consulted for every child.
     */
    init {
        clipChildren = false
        setStaticTransformationsEnabled(true)
    }

    /**
     * Each step view gets an offset of minus the group frame origin at standard view scale, e.g.
     * frame.x 10 with scale 2 gives left -20.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val res = currentResult?:return

        val frame = res.frame
        val left = 0 - frame.x * currentConfig.standardViewScale
        val top = 0 - frame.y * currentConfig.standardViewScale

        viewList.forEach { it.refreshFrame(left,top) }

        val w = (r-l)
        val h = (b-t)
        this.realBounds.width = w.toFloat()
        this.realBounds.height = h.toFloat()

        // The debug views are only added when debugFrame is on, so they are only laid out then.
        if (currentConfig.debugFrame) {
            debugView.layout(0,0,40,40)
            drawView.layout(0,0,w,h)
        }
    }

    /**
     * Step views build their own transform, debugView is moved to debugPoint, and any other child
     * falls back to the default.
     */
    override fun getChildStaticTransformation(child: View?, t: Transformation?): Boolean {
        when(child) {
            is StepDrawingView -> if (t != null) {
                child.refreshTransform(t)
                return true
            }
            debugView -> if (t != null) {
                t.matrix?.let {
                    it.reset()
                    it.translate(debugPoint)
                    return true
                }
            }
        }
        return super.getChildStaticTransformation(child, t)
    }

    /**
     * Centres the group frame, scaled by standardViewScale, in a w by h area. For example, frame
     * 100x50, scale 2 and area 300x200 give a size of 200x100 and layout(50, 50, 250, 150). Layout
     * is skipped if either offset comes out NaN.
     */
    fun layoutInSize(w:Int,h:Int) {
        // refresh auto layout status
        val res = currentResult?:return

        val curSize = res.frame.size
        val size = curSize * currentConfig.standardViewScale
        val left = (w - size.width)/2.0
        val top = (h - size.height)/2.0
        if (!left.isNaN() && !top.isNaN()) {
            val right = left+size.width
            val bottom = top+size.height
            val l = left.roundToInt()
            val t = top.roundToInt()
            val r = right.roundToInt()
            val b = bottom.roundToInt()
            this.layout(l,t,r,b)
        }
    }

    /**
     * The layout size was multiplied by standardViewScale in layoutInSize; this matrix divides it
     * back out and adds the group skew, between translations by half the view size.
     */
    private fun refreshTransform() {
        val res = currentResult?:return
        val matrix = Matrix()
        matrix.reset()

        val w = right - left
        val h = bottom - top

        // reverse standard view scale
        matrix.translate(w/2.0f, h/2.0f)
        matrix.preScale(1.0f/currentConfig.standardViewScale,1.0f/currentConfig.standardViewScale)
        if (res.skew != CGSize.zero) {
            matrix.preSkew(res.skew.width,res.skew.height)
        }
        matrix.translate(-w/2.0f, -h/2.0f)

        staticTransform = matrix
    }

    /**
     * Called from the parent's getChildStaticTransformation on each draw. It returns false only
     * while no base matrix has been built, which is before any result is shown. Otherwise it
     * copies the full matrix into trans and refreshes the config's output values.
     */
    fun refreshTransform(trans: Transformation?):Boolean{
        // set on transform update
        refreshTransform()
        val matrix = staticTransform ?: return false

        val w = right - left
        val h = bottom - top
        val translation = currentConfig.userSnapTranslation
        val rotation = currentConfig.userSnapRotation

        matrix.translate(translation * currentConfig.standardViewScale)
        matrix.translate(w/2.0f, h/2.0f)
        matrix.scale(currentConfig.userScale)
        matrix.rotate(rotation)
        matrix.translate(-w/2.0f, -h/2.0f)

        trans?.let {
            it.matrix?.set(matrix)
        }

        // user3DRotation is held in radians; y drives rotation about the vertical axis and x about
        // the horizontal one.
        rotationY = Math.toDegrees(currentConfig.user3DRotation.y.toDouble()).toFloat()
        rotationX = Math.toDegrees(currentConfig.user3DRotation.x.toDouble()).toFloat()

        // Only changed while a 3D rotation is active, e.g. width 300 gives a camera distance of
        // 3000.
        if (currentConfig.user3DRotation != CGPoint.zero) {
            cameraDistance = this.width * 10f + 0f
        }

        updateOutputData()
        return true
    }

    /**
     * Output size is bounds divided by standardViewScale times userScale. For example, bounds
     * width 400, scale 2 and userScale 1.5 give 300. The expanded rect is converted to parent
     * coordinates as points.
     */
    fun updateOutputData() {
        refreshRealBoundsAfterLayerTransform()
        currentConfig.outputTextSize.width = realBounds.width / currentConfig.standardViewScale * currentConfig.userScale.width
        currentConfig.outputTextSize.height = realBounds.height / currentConfig.standardViewScale * currentConfig.userScale.height

        // modify output snap values
        currentConfig.outputTextTranslation = currentConfig.userSnapTranslation
        currentConfig.outputTextRotation = currentConfig.userSnapRotation

        // update output calculate value
        val rect = realBounds.scaleAtCenter(currentConfig.expandSizeView)
        currentConfig.outputTextPointsExpand = convertRectToParent(rect)
    }

    /**
     * Takes min and max over the corner points of every step view not hidden by the user, so
     * hidden steps do not widen the bounds.
     */
    private fun refreshRealBoundsAfterLayerTransform() {
        var minX = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        viewList.forEach {
            if (!it.step.userHidden){
                it.realRectInParentView().forEach {
                    minX = Math.min(minX,it.x)
                    maxX = Math.max(maxX,it.x)
                    minY = Math.min(minY,it.y)
                    maxY = Math.max(maxY,it.y)
                }
            }
        }
        if (minX > maxX) {
            // No step view shown: empty bounds at the origin instead of infinite ones.
            minX = 0f
            maxX = 0f
            minY = 0f
            maxY = 0f
        }
        realBounds.x = minX
        realBounds.y = minY
        realBounds.width = maxX - minX
        realBounds.height = maxY - minY

        drawDebugFrame()
    }

    /**
     * Sets the frame edges directly rather than through a layout pass, so the outline follows the
     * bounds on every transform pass.
     */
    private fun drawDebugFrame() {
        if (currentConfig.debugFrame) {
            drawView.left = realBounds.x.roundToInt()
            drawView.top = realBounds.y.roundToInt()
            drawView.right = realBounds.right.roundToInt()
            drawView.bottom = realBounds.bottom.roundToInt()
            drawView.invalidate()
        }
    }


    ////////////////////////////////
    // child view
    ////////////////////////////////

    private fun initForNewDisplaySection(){
        // Children are detached before the lists are cleared; setting selectedView to null then
        // runs its setter over an already empty list.
        removeAllViews()
        left = -1
        viewList.clear()
        drawnSet.clear()
        selectedView = null
    }

    /**
     * Split steps get no view. viewList keeps res.steps order, which is also drawing order and the
     * order hit-testing prefers from the end.
     */
    private fun generateAllStepView() {
        val res = currentResult?:return
        res.steps.forEach {
            when(it) {
                is SplitDrawingStep -> {}
                else -> {
                    val view = StepDrawingView(context, it,currentConfig)
                    viewList.add(view)
                }
            }
        }
    }

    /**
     * drawView goes under every step view and debugView over them.
     */
    private fun addAllStepView(){
        if (currentConfig.debugFrame) {
            this.addView(drawView)
        }

        viewList.forEach {
            addView(it)
        }

        if (currentConfig.debugFrame) {
            this.addView(debugView)
        }
    }

    private fun doAnimation(){
        viewList.forEach {
            // Each step view shrinks from three times its size to normal over 1000 ms.
            val anim = ScaleAnimation(3.0f,1.0f,3.0f,1.0f)
            anim.duration = 1000
            it.startAnimation(anim)
        }
    }

    ////////////////////////////////
    // display result logic
    ////////////////////////////////

    fun displayResult(res: GroupDrawingStep, config: StyleDrawingConfig = StyleDrawingConfig.sharedConfig) {
        // The config is stored before the views are built, because each StepDrawingView receives
        // currentConfig. This method does not request layout itself.
        this.currentResult = res
        this.currentConfig = config

        initForNewDisplaySection()
        generateAllStepView()
        addAllStepView()
    }


    ////////////////////////////////
    // gesture handler
    ////////////////////////////////

    private fun selectLayerAtPoint(posx: Float, posy: Float):StepDrawingView?{
        // Touch coordinates are made relative to this view and then mapped through
        // viewInvertedMatrix before testing against each step view.
        val point = CGPoint(posx - left,posy - top)
        point.applyMatrix(viewInvertedMatrix)
        val views = mutableListOf<StepDrawingView>()
        viewList.forEach {
            if (it.containsPoint(point)) {
                views.add(it)
            }
        }
        views.forEach {
            Log.d("SelectedLayer", it.step.representText)
        }
        debugPoint.x = point.x
        debugPoint.y = point.y
        ViewCompat.postInvalidateOnAnimation(debugView)
        // The last match is the step added, and so drawn, last among those under the point.
        return views.lastOrNull()
    }

    fun selectLayerOrFirstLayer(posx: Float, posy: Float){
        val view = selectLayerAtPoint(posx,posy)
        // Falls back to the first step view when nothing is hit, and to null when there are no
        // views.
        selectedView = if (view != null) {view} else {viewList.firstOrNull()}
    }

    /**
     * A miss keeps the earlier selection, and the returned view may be that earlier one. The
     * translate action starts only if something is selected, and the inverse matrix is refreshed
     * for the drag.
     */
    fun panLayerBegan(posx: Float, posy: Float):StepDrawingView?{
        val view = selectLayerAtPoint(posx,posy)
        if (view!= null) {
            selectedView = view
        }
        if (selectedView != null) {
            currentAction = UserActionTranslate()
        }
        calculateLayerMatrix()
        return selectedView
    }

    /**
     * Example: userScale 2 and no rotation turn a 10 px drag into 5 units.
     */
    private fun calculateLayerMatrix() {
        val matrix = Matrix()
        matrix.scale(currentConfig.userScale)
        matrix.rotate(currentConfig.userSnapRotation)
        layerCalculateMatrix = matrix.invertClone()
    }

    /**
     * onScroll distances are previous minus current position, hence the negation. The action's
     * translation is replaced with this event's delta, not added to it.
     */
    fun panLayer(distanceX: Float, distanceY: Float) {
        val view = selectedView ?: return

        val action = currentAction
        if (action is UserActionTranslate) {
            val point = CGPoint(distanceX,distanceY)
            if (layerCalculateMatrix == null) {
                calculateLayerMatrix()
            }

            layerCalculateMatrix?.let {
                point.applyMatrix(it)
            }

            val trans = action.trans
            trans.x = -point.x
            trans.y = -point.y
            action.applyToView(view)
            ViewCompat.postInvalidateOnAnimation(view)
        }
    }

    fun panLayerEnd() {
        // Does nothing if no pan has begun since the view was created.
        currentAction?.makeReverseAction()
    }

    /**
     * The caller's point is changed in place by applyMatrix before being added to the step's
     * userTranslate.
     */
    fun translateLayer(trans: CGPoint) {
        val view = selectedView ?: return
        // Built anew each time, as user scale and rotation may have changed since the last pan.
        calculateLayerMatrix()

        layerCalculateMatrix?.let {
            trans.applyMatrix(it)
        }
        view.step.userTranslate.x += trans.x
        view.step.userTranslate.y += trans.y
        view.step.calculateUserFrame()
        ViewCompat.postInvalidateOnAnimation(view)
    }

    /**
     * Uses the selected layer, else the first layer, else 0.
     */
    fun getCurrentLayerRotate():Float {
        val cur = selectedView?.step?.userRotate
        return if (cur!= null) {cur} else {
            val view = viewList.firstOrNull()
            view?.step?.userRotate ?:0.0f
        }
    }

    /**
     * Maps the smaller scale axis into 0..1 over the configured layer-scale range. For example,
     * min 0.5, max 2.5 and scale 1.5 give (1.5-0.5)/2 = 0.5. With no views, the zero size is
     * clamped to the minimum and yields 0.
     */
    fun getCurrentLayerScale():Float{
        val cur = selectedView?.step?.userScale
        val scale = if (cur!= null) {cur} else {
            val view = viewList.firstOrNull()
            view?.step?.userScale?: CGSize.zero
        }
        val scalef = min(scale.width,scale.height).clamp(currentConfig.minLayerScale,currentConfig.maxLayerScale) - currentConfig.minLayerScale
        return scalef.div(currentConfig.maxLayerScale - currentConfig.minLayerScale)
    }

    val selectedLayer:StepDrawingView? get() {
        return this.selectedView
    }

    //////////////////////////////////////////
    // user interaction
    //////////////////////////////////////////

    fun changeToMainFrameMode() {
        selectedView = null
    }

    fun redisplayOnColorChanged(){
        redrawAllSteps()
    }

    /**
     * Clearing drawnSet lets the redraw reports count again, so the parent is notified once more
     * when all steps finish.
     */
    private fun redrawAllSteps(){
        drawnSet.clear()
        viewList.forEach {
            it.redisplayOnColorChanged()
        }
    }

    //////////////////////////////////////////////
    // delegate
    //////////////////////////////////////////////

    private fun allChildViewsDidFinishDrawing(){
        doAnimation()
    }

    /**
     * The parent is told only on the report that first makes the set reach viewList.size. With 3
     * views, the third distinct sender goes from 2 to 3 and notifies; a repeat sender then leaves
     * the count at 3 and does not.
     */
    override fun childViewRenderingCompleted(sender: Any) {
        val countBeforeAppend = drawnSet.size

        drawnSet.add(sender)
        if (countBeforeAppend < viewList.size && drawnSet.size >= viewList.size) {
            (this.parent as? ChildViewRenderingDelegate)?.let {
                it.childViewRenderingCompleted(this)
            }
        }
    }

    /**
     * Returning false lets alpha be applied to each child's drawing directly, without an offscreen
     * layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

}
