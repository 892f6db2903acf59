package com.syritec.macbook.styleengine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.BottomFragment
import com.syritec.macbook.styleengine.Fragments.middleview.ImageViewFragment
import com.syritec.macbook.styleengine.Views.StyleTextImageView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Opens the editor as the launcher does and lets it lay out. */
fun startEditor(): StartActivity {
    installProviders()
    val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    settle()
    return activity
}

/** Runs what is due on the main looper, then lets animations and transitions finish. */
fun settle() {
    ShadowLooper.idleMainLooper()
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
}

val StartActivity.styleView: StyleTextImageView
    get() = (supportFragmentManager.findFragmentById(R.id.middleFragment) as ImageViewFragment).styleImageView

val StartActivity.bottom: BottomFragment
    get() = supportFragmentManager.findFragmentById(R.id.bottomFragment) as BottomFragment

/** The panel shown over the tool buttons, and the one shown in the action area (picker, gradient). */
val StartActivity.details: Fragment? get() = bottom.childFragmentManager.findFragmentById(R.id.detailsContainer)
val StartActivity.action: Fragment? get() = supportFragmentManager.findFragmentById(R.id.actionView)

fun <T : View> Fragment?.find(id: Int): T = this!!.requireView().findViewById(id)

/** Taps tool button [index] of the strip shown (Main: Style, Color, Effect, 3D, Tint; Layer: Color, Rotation, Size). */
fun StartActivity.tapTool(index: Int) {
    val strip = bottom.requireView().findViewById<ViewGroup>(R.id.buttonItemsContainer)
    listOf(R.id.styleButtonContainer, R.id.layerButtonContainer)
        .map { strip.findViewById<ViewGroup>(it) }.first { it.visibility == View.VISIBLE }
        .findViewById<RecyclerView>(R.id.list).tapItem(index)
}

/** Brings item [index] of a list on screen and taps it. */
fun RecyclerView.tapItem(index: Int) {
    scrollToPosition(index)
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(left, top, right, bottom)
    findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    settle()
}

/** Draws the view as the screen would; twice, as the text takes its 3D tilt while being drawn. */
fun View.snapshot(): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    bitmap.eraseColor(0)
    draw(Canvas(bitmap))
    return bitmap
}

fun Bitmap.pixels(): IntArray = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }

/** Share of pixels that differ between two snapshots of the same size. */
fun Bitmap.diff(other: Bitmap): Double {
    val a = pixels()
    val b = other.pixels()
    return a.indices.count { a[it] != b[it] }.toDouble() / a.size
}

/** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted; a tap when no end is given. */
fun View.drag(x0: Float, y0: Float, x1: Float = x0, y1: Float = y0) {
    val t = SystemClock.uptimeMillis()
    fun send(action: Int, x: Float, y: Float, dt: Long) {
        val e = MotionEvent.obtain(t, t + dt, action, x, y, 0)
        dispatchTouchEvent(e)
        e.recycle()
    }
    send(MotionEvent.ACTION_DOWN, x0, y0, 0)
    if (x0 != x1 || y0 != y1) for (i in 1..5) send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, i * 10L)
    send(MotionEvent.ACTION_UP, x1, y1, 60)
    settle()
}

/** Holds a finger on the middle of the view past the long press timeout. */
fun View.longPress() {
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 2f, height / 2f, 0))
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, width / 2f, height / 2f, 0))
    settle()
}
