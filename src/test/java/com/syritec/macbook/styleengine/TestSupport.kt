package com.syritec.macbook.styleengine

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import com.syritec.macbook.styleengine.Activities.ImagesActivity
import com.syritec.macbook.styleengine.Activities.ShareActivity
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.Activities.TextActivity
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.BottomFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectType
import com.syritec.macbook.styleengine.Fragments.middleview.ImageViewFragment
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.Views.StepDrawingView
import com.syritec.macbook.styleengine.Views.StyleTextImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.TimeUnit

const val SCREEN_QUALIFIERS = "w360dp-h640dp-hdpi"

/** Creates the manifest's content providers, as Android does at process start (Robolectric leaves them out). */
fun installProviders() {
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.syritec.macbook.styleengine.com.squareup.picasso")
}

// The editor

/** Opens the editor as the launcher does, with the engine's shared config as a new process has it (tests share one), and lets it lay out. */
fun openEditor(): StartActivity {
    StyleDrawingConfig.sharedConfig.apply {
        resetAllColors(); textEffect = EffectType.None; userAlpha = 1f; tintColor = null; tintAlpha = 0.5f; autoLineBreak = true
        user3DRotation = CGPoint.zero; userScale = CGSize(1f, 1f); userRotation = 0f; userTranslation = CGPoint.zero
    }
    installProviders()
    val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    settle()
    return activity
}

/** Runs what is due on the main looper, then lets layout, animations and transitions finish. */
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
fun <T : View> StartActivity.view(id: Int): T = findViewById(id)

fun View.descendants(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

inline fun <reified T : View> View.allOf(): List<T> = descendants().filterIsInstance<T>()

val StartActivity.layers: List<StepDrawingView> get() = styleView.sectionView.allOf<StepDrawingView>()

/** The rule-of-thirds grid over the picture. */
val StyleTextImageView.grid: View get() = getChildAt(4)

/** Whether a layer's white frame (its second child) shows. */
val StepDrawingView.framed: Boolean get() = getChildAt(1).visibility == View.VISIBLE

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

// Drawing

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

/** Number of pixels that are not fully transparent. */
fun Bitmap.opaquePixels(): Int = pixels().count { it ushr 24 != 0 }

/** Box of the pixels where the editor picture differs from its background alone: the drawn text. */
fun textBox(image: StyleTextImageView): Rect {
    val (all, background) = listOf(image, image.getChildAt(0)).map { it.snapshot().pixels() }
    val box = Rect(image.width, image.height, -1, -1)
    for (i in all.indices) if (all[i] != background[i]) box.union(i % image.width, i / image.width)
    return box
}

// Touches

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

/** Moves fingers from [from] to [to] in ten steps; one finger is a drag, two are a pinch or twist; a tap where [to] is [from]. */
fun View.gesture(from: List<Pair<Float, Float>>, to: List<Pair<Float, Float>> = from, beforeLift: () -> Unit = {}) {
    touch(MotionEvent.ACTION_DOWN, from[0])
    if (from.size > 1) touch(MotionEvent.ACTION_POINTER_DOWN, *from.toTypedArray(), index = 1)
    val at = { t: Float -> from.indices.map { from[it].first + (to[it].first - from[it].first) * t to from[it].second + (to[it].second - from[it].second) * t } }
    if (to != from) for (step in 1..10) touch(MotionEvent.ACTION_MOVE, *at(step / 10f).toTypedArray())
    beforeLift()
    if (to.size > 1) touch(MotionEvent.ACTION_POINTER_UP, *to.toTypedArray(), index = 1)
    touch(MotionEvent.ACTION_UP, to[0])
    settle()
}

/** Holds one finger still at ([x], [y]), the middle of the view if not given, past the long-press timeout. */
fun View.longPress(x: Float = width / 2f, y: Float = height / 2f) {
    touch(MotionEvent.ACTION_DOWN, x to y)
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
    touch(MotionEvent.ACTION_UP, x to y)
    settle()
}

/** Drags a SeekBar's thumb to [fraction] of its track, as a finger does. */
fun View.slide(fraction: Float) {
    val y = height / 2f
    val x = paddingLeft + (width - paddingLeft - paddingRight) * fraction
    touch(MotionEvent.ACTION_DOWN, x to y)
    touch(MotionEvent.ACTION_MOVE, x to y)
    touch(MotionEvent.ACTION_UP, x to y)
}

/** Two quick taps at the view's centre, as a finger gives them. */
fun doubleTap(view: View) {
    val x = view.width / 2f
    val y = view.height / 2f
    val t = SystemClock.uptimeMillis()
    for ((down, up) in listOf(t to t + 50, t + 150 to t + 200)) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0))
    }
}

// The screens the editor opens

/** Double taps the editor's text and opens the screen it starts for the edit. */
fun openText(editor: StartActivity): TextActivity {
    doubleTap(editor.styleView)
    val request = shadowOf(editor).nextStartedActivityForResult
    assertEquals(TextActivity::class.java.name, request.intent.component?.className)
    return Robolectric.buildActivity(TextActivity::class.java, request.intent).setup().get()
}

/** Taps the editor's share button and opens the screen it starts. */
fun openShare(editor: StartActivity): ShareActivity {
    editor.findViewById<View>(R.id.shareButton).performClick()
    val intent = generateSequence { shadowOf(editor).nextStartedActivity }.first { it.component?.className == ShareActivity::class.java.name }
    val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    ShadowLooper.idleMainLooper()
    return share
}

/** Taps the editor's background button and opens the picker it starts, once the photo API stand-in gave its first page. */
fun openImages(editor: StartActivity): ImagesActivity {
    UnsplashStub.ensureRunning()
    editor.findViewById<View>(R.id.changeBackgroundButton).performClick()
    val intent = shadowOf(editor).nextStartedActivityForResult.intent
    assertEquals(ImagesActivity::class.java.name, intent.component?.className)
    val images = Robolectric.buildActivity(ImagesActivity::class.java, intent).setup().get()
    waitUntil("first page") { images.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount == 20 }
    return images
}

/** Hands the picker's result back to the editor, as Android does when the picker finishes. */
fun returnToEditor(editor: StartActivity, images: ImagesActivity) {
    assertTrue(images.isFinishing)
    shadowOf(editor).receiveResult(Intent(editor, ImagesActivity::class.java), shadowOf(images).resultCode, shadowOf(images).resultIntent)
}

/** The picker's gallery button, where the gallery hands back the row of [photo] saved as a file, as [row] gives it; then back to the editor. */
fun pickFromGallery(editor: StartActivity, images: ImagesActivity, photo: Bitmap, row: Class<out GalleryRow> = GalleryRow::class.java) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    images.findViewById<View>(R.id.fab).performClick()
    val pick = shadowOf(images).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_PICK, pick.action)
    assertEquals("the photos on the device's storage", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
    GalleryRow.path = File.createTempFile("photo", ".png").apply { deleteOnExit(); outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
    Robolectric.setupContentProvider(row, MediaStore.AUTHORITY)
    shadowOf(images).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/42")))
    returnToEditor(editor, images)
    ShadowLooper.idleMainLooper()
}

/** The MediaStore row of one photo file, as the gallery's provider gives it. */
open class GalleryRow : ContentProvider() {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object { var path = "" }
}

/** A photo picker's row: a name but no file path, the photo read through the provider. */
class PickerRow : GalleryRow() {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)).apply { addRow(arrayOf("photo.png")) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
}

// Saving

/** The format and pixel size of a saved picture, read back through the ContentResolver. */
fun savedPicture(context: Context, uri: Uri): Triple<String?, Int, Int> {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
    return Triple(bounds.outMimeType, bounds.outWidth, bounds.outHeight)
}

/** The device's media store for the tests: its rows in memory, each row's bytes in a file. */
class TestMediaStore : ContentProvider() {
    val rows = LinkedHashMap<Uri, ContentValues>()
    private val dir: File by lazy { Files.createTempDirectory("media").toFile().apply { deleteOnExit() } }

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, rows.size + 1L).also { rows[it] = ContentValues(values) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, "${ContentUris.parseId(uri)}"), ParcelFileDescriptor.parseMode(mode))
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        rows[uri]?.putAll(values) ?: return 0
        return 1
    }
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        fun install(): TestMediaStore = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
    }
}

/** The media scanner: keeps each scan request until the test gives the scanner's answer. */
@Implements(MediaScannerConnection::class)
class ScannerShadow {
    companion object {
        val scans = mutableListOf<Pair<String, MediaScannerConnection.OnScanCompletedListener?>>()

        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
            paths.forEach { scans += it to callback }
        }
    }
}

// The photo API stand-in

/**
 * Starts the photo API stand-in (stubs/unsplash/server.py) on the port the build points the app at,
 * unless something already answers there; the process is stopped when the JVM exits.
 */
object UnsplashStub {
    private var process: Process? = null

    fun ensureRunning() {
        callbacksOnMainLooper()
        val base = System.getProperty("unsplash.baseUrl")?.takeIf { it.startsWith("http") } ?: "http://127.0.0.1:8765"
        val port = base.substringAfterLast(':').trimEnd('/').toInt()
        if (process?.isAlive == true || answers(port)) return
        val started = ProcessBuilder("python3", "stubs/unsplash/server.py", "--port", "$port")
            .directory(File(System.getProperty("user.dir"))).redirectErrorStream(true).start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val ready = started.inputStream.bufferedReader().readLine()
        assertTrue("stand-in did not start: $ready", ready?.contains("ready") == true)
    }

    /**
     * Retrofit hands callbacks to the main thread only when java.vm.name says Dalvik, as on a device;
     * under the JVM host they would run on OkHttp's threads. OkHttp picks its JVM platform first.
     */
    private fun callbacksOnMainLooper() {
        okhttp3.OkHttpClient()
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { retrofit2.Retrofit.Builder() } finally { System.setProperty("java.vm.name", vm) }
        val platform = Class.forName("retrofit2.Platform").getDeclaredMethod("get").apply { isAccessible = true }.invoke(null)
        assertTrue("Retrofit was set up before the stand-in", platform.javaClass.simpleName == "Android")
    }

    private fun answers(port: Int) = runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 500) } }.isSuccess
}

/**
 * Idles the main looper until [done] holds (network callbacks land there), for at most 15 s; each
 * round moves the clock 50 ms on, for Picasso's dispatcher that batches results after a delay.
 */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
