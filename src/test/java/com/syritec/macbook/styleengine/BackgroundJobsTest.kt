package com.syritec.macbook.styleengine

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.ImagesActivity
import com.syritec.macbook.styleengine.Activities.ShareActivity
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.Activities.WebviewActivity
import com.syritec.macbook.styleengine.Fragments.middleview.ImageViewFragment
import com.syritec.macbook.styleengine.UnsplashImages.UnsplashImage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class BackgroundJobsTest {

    private lateinit var start: StartActivity
    private lateinit var images: ImagesActivity
    private lateinit var grid: RecyclerView

    @Before
    fun setUp() {
        UnsplashStub.ensureRunning()
        installProviders()
    }

    /** Taps the editor's background button and opens the picker it asks for, with its first page. */
    private fun openImages() {
        start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.changeBackgroundButton).performClick()
        val intent = shadowOf(start).nextStartedActivityForResult.intent
        assertEquals(ImagesActivity::class.java.name, intent.component?.className)
        images = Robolectric.buildActivity(ImagesActivity::class.java, intent).setup().get()
        grid = images.findViewById(R.id.recycleView)
        waitUntil("first page") { grid.adapter!!.itemCount == 20 }
    }

    /** Hands the picker's result back to the editor, as Android does when the picker finishes. */
    private fun returnToEditor() {
        assertTrue(images.isFinishing)
        shadowOf(start).receiveResult(Intent(start, ImagesActivity::class.java), shadowOf(images).resultCode, shadowOf(images).resultIntent)
    }

    private fun RecyclerView.shownIds() = (0 until childCount).map { (getChildAt(it).findViewById<View>(R.id.imageView).tag as UnsplashImage).id }

    /** A finger drag up over the grid, as far as it goes. */
    private fun RecyclerView.dragToEnd() {
        val t = SystemClock.uptimeMillis()
        val x = width / 2f
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, height - 10f, 0))
        for (i in 1..10) dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, height - 10f - i * height, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, height - 10f - 10 * height, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun backgroundButtonOpensGridThatPagesUntilTheShortPage() {
        openImages()
        grid.dragToEnd()
        waitUntil("second page") { grid.adapter!!.itemCount == 25 }
        grid.dragToEnd()
        assertFalse(images.IamLoadingMoreImagesForYou)
        assertEquals(25, grid.adapter!!.itemCount)
    }

    @Test
    fun searchShowsOnlyMatchesAndClosingReturnsToFeatured() {
        openImages()
        val search = images.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.findViewById<View>(androidx.appcompat.R.id.search_button).performClick()
        search.setQuery("city", true)
        waitUntil("city results") { grid.adapter!!.itemCount == 6 }
        assertEquals(setOf("night-skyline", "tokyo-street", "old-bridge", "glass-tower", "market-lane", "neon-sign"), grid.shownIds().toSet())
        // A new term replaces the earlier results.
        search.setQuery("cat", true)
        waitUntil("cat results") { grid.shownIds() == listOf("sleepy-cat") }
        val close = search.findViewById<View>(androidx.appcompat.R.id.search_close_btn)
        close.performClick() // clears the text
        close.performClick() // closes the search
        ShadowLooper.idleMainLooper()
        assertEquals(20, grid.adapter!!.itemCount)
        assertEquals("lake-dawn", grid.shownIds().first())
    }

    @Test
    fun photographerNameOpensTheirProfile() {
        openImages()
        grid.getChildAt(2).findViewById<View>(R.id.textView).performClick()
        val intent = shadowOf(images).nextStartedActivity
        val web = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        assertEquals("https://unsplash.com/@mateo?utm_source=syritec&utm_medium=referral",
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    private fun background() =
        (start.supportFragmentManager.findFragmentById(R.id.middleFragment) as ImageViewFragment).styleImageView.currentImage!!

    @Test
    fun tappedPhotoBecomesTheBackgroundAndSetsTheHighExportSize() {
        openImages()
        grid.getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        returnToEditor()
        waitUntil("regular picture") { background().width == 640 }
        assertEquals(480, background().height)
        assertEquals(0xFF6FA8DC.toInt(), background().getPixel(320, 240))

        start.findViewById<View>(R.id.shareButton).performClick()
        val share = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        val high = share.findViewById<TextView>(R.id.highSizeTextView)
        waitUntil("full picture") { high.text == "2880x2160" }
    }

    @Test
    fun galleryPhotoBecomesTheBackgroundShrunkToTheScreen() {
        openImages()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        images.findViewById<View>(R.id.fab).performClick()
        val pick = shadowOf(images).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)

        // The gallery hands back a MediaStore row of a 1080 x 720 photo file.
        val photo = Bitmap.createBitmap(1080, 720, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
        GalleryRow.path = File.createTempFile("photo", ".png").apply { outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        Robolectric.setupContentProvider(GalleryRow::class.java, "media")
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/42")))
        returnToEditor()
        assertEquals(540 to 360, background().width to background().height)
        assertEquals(0xFF336699.toInt(), background().getPixel(270, 180))
    }
}

/** The MediaStore row of one photo file, as the gallery's provider gives it. */
class GalleryRow : ContentProvider() {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object { var path = "" }
}
