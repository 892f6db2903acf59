package com.syritec.macbook.styleengine

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.syritec.macbook.styleengine.Activities.ShareActivity
import com.syritec.macbook.styleengine.Activities.StartActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files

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

/** The view as it is drawn now. */
fun snapshot(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

/** Taps the editor's share button and opens the screen it starts. */
fun openShare(editor: StartActivity): ShareActivity {
    editor.findViewById<View>(R.id.shareButton).performClick()
    val intent = generateSequence { shadowOf(editor).nextStartedActivity }.first { it.component?.className == ShareActivity::class.java.name }
    val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
    ShadowLooper.idleMainLooper()
    return share
}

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
