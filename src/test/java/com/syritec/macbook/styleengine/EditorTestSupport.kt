package com.syritec.macbook.styleengine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectType
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.Views.StepDrawingView
import com.syritec.macbook.styleengine.Views.StyleTextImageView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Opens the editor as the launcher does, with the engine's shared config as a new process has it (tests share one). */
fun openEditor(): StartActivity {
    StyleDrawingConfig.sharedConfig.apply {
        resetAllColors(); textEffect = EffectType.None; userAlpha = 1f; user3DRotation = CGPoint.zero
        userScale = CGSize(1f, 1f); userRotation = 0f; userTranslation = CGPoint.zero
    }
    installProviders()
    val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper()
    return activity
}

fun View.descendants(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

inline fun <reified T : View> View.allOf(): List<T> = descendants().filterIsInstance<T>()

val StartActivity.editorImage: StyleTextImageView get() = window.decorView.allOf<StyleTextImageView>().single()
val StartActivity.layers: List<StepDrawingView> get() = editorImage.sectionView.allOf<StepDrawingView>()
fun <T : View> StartActivity.view(id: Int): T = findViewById(id)

/** The rule-of-thirds grid over the picture. */
val StyleTextImageView.grid: View get() = getChildAt(4)

/** Whether a layer's white frame (its second child) shows. */
val StepDrawingView.framed: Boolean get() = getChildAt(1).visibility == View.VISIBLE

/** Taps the adapter item at [position] of the visible RecyclerView [list] found under [root]. */
fun tapItem(root: View, position: Int, list: RecyclerView = root.allOf<RecyclerView>().first { it.isShown }) {
    list.scrollToPosition(position)
    relayout(list)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    ShadowLooper.idleMainLooper()
}

fun relayout(view: View) {
    ShadowLooper.idleMainLooper()
    val root = view.rootView
    root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
    root.layout(root.left, root.top, root.right, root.bottom)
}

fun render(view: View): Bitmap {
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

fun Bitmap.differs(other: Bitmap): Boolean = !sameAs(other)

/** Box of the pixels where the editor picture differs from its background alone: the drawn text. */
fun textBox(image: StyleTextImageView): Rect {
    val (all, background) = listOf(image, image.getChildAt(0)).map { v -> render(v).let { IntArray(it.width * it.height).apply { it.getPixels(this, 0, it.width, 0, 0, it.width, it.height) } } }
    val box = Rect(image.width, image.height, -1, -1)
    for (i in all.indices) if (all[i] != background[i]) box.union(i % image.width, i / image.width)
    return box
}

/** Sends one touch to [view]: every finger's position, and the index of the finger that goes down or up. */
fun View.touch(action: Int, vararg fingers: Pair<Float, Float>, index: Int = 0) {
    val now = SystemClock.uptimeMillis()
    if (action == MotionEvent.ACTION_DOWN) downTime = now
    val props = Array(fingers.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(fingers.size) { MotionEvent.PointerCoords().apply { x = fingers[it].first; y = fingers[it].second; pressure = 1f; size = 1f } }
    val event = MotionEvent.obtain(downTime, now, action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    dispatchTouchEvent(event)
    event.recycle()
    ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
}

private var downTime = 0L

/** Moves fingers from [from] to [to] in ten steps; one finger is a drag, two are a pinch or twist. */
fun View.gesture(from: List<Pair<Float, Float>>, to: List<Pair<Float, Float>>, beforeLift: () -> Unit = {}) {
    touch(MotionEvent.ACTION_DOWN, from[0])
    if (from.size > 1) touch(MotionEvent.ACTION_POINTER_DOWN, *from.toTypedArray(), index = 1)
    val at = { t: Float -> from.indices.map { from[it].first + (to[it].first - from[it].first) * t to from[it].second + (to[it].second - from[it].second) * t } }
    for (step in 1..10) touch(MotionEvent.ACTION_MOVE, *at(step / 10f).toTypedArray())
    beforeLift()
    if (to.size > 1) touch(MotionEvent.ACTION_POINTER_UP, *to.toTypedArray(), index = 1)
    touch(MotionEvent.ACTION_UP, to[0])
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
}

/** Holds one finger still at ([x], [y]) past the long-press timeout. */
fun View.longPress(x: Float, y: Float) {
    touch(MotionEvent.ACTION_DOWN, x to y)
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
    touch(MotionEvent.ACTION_UP, x to y)
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
}

/** Drags a SeekBar's thumb to [fraction] of its track, as a finger does. */
fun View.slide(fraction: Float) {
    val y = height / 2f
    val x = paddingLeft + (width - paddingLeft - paddingRight) * fraction
    touch(MotionEvent.ACTION_DOWN, x to y)
    touch(MotionEvent.ACTION_MOVE, x to y)
    touch(MotionEvent.ACTION_UP, x to y)
}
