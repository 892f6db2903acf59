/*
 * Drives the background picker: each test starts from the editor, opens the image grid from it,
 * and then pages, searches, follows a photographer link, picks a photo, or reads the random-photo
 * request. The @Before step fills the three lateinit fields in a fixed order, because the grid
 * lookup needs the images activity and that activity is opened from the editor. Results of
 * background work are awaited with waitUntil conditions on the adapter, the labels or the editor's
 * image. Work triggered by closing the search is run by idling the main looper once.
 */
package com.syritec.macbook.styleengine

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.ImagesActivity
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.Activities.WebviewActivity
import com.syritec.macbook.styleengine.UnsplashImages.UnsplashImage
import com.syritec.macbook.styleengine.UnsplashImages.UnsplashImageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class BackgroundJobsTest {

    /**
     * Kept after setup so tests can return to the editor and read the background image from its
     * style view.
     */
    private lateinit var start: StartActivity
    private lateinit var images: ImagesActivity
    private lateinit var grid: RecyclerView

    @Before
    fun openImages() {
        // Each test gets a fresh editor and grid, so paging or search state never carries from one
        // test into the next.
        start = openEditor()
        images = openImages(start)
        grid = images.findViewById(R.id.recycleView)
    }

    /**
     * Covers only the laid-out children, not every adapter item, in child order. A child whose
     * image view has no tag, or a tag of another type, makes the cast fail.
     */
    private fun RecyclerView.shownIds() = (0 until childCount).map { (getChildAt(it).findViewById<View>(R.id.imageView).tag as UnsplashImage).id }

    /** A finger drag up over the grid, as far as it goes. */
    private fun RecyclerView.dragToEnd() = gesture(listOf(width / 2f to height - 10f), listOf(width / 2f to -9f * height - 10f))

    @Test
    fun backgroundButtonOpensGridThatPagesUntilTheShortPage() {
        // The first drag reaches the end of the 20 featured photos and starts loading more. The
        // wait ends when the adapter holds 25, so the second page added only 5.
        grid.dragToEnd()
        waitUntil("second page") { grid.adapter!!.itemCount == 25 }
        // A page shorter than a full one marks the end. Another drag must not start loading, and
        // the count stays at 25.
        grid.dragToEnd()
        assertFalse(images.IamLoadingMoreImagesForYou)
        assertEquals(25, grid.adapter!!.itemCount)
    }

    @Test
    fun searchShowsOnlyMatchesAndClosingReturnsToFeatured() {
        // The search view is the action view of the toolbar menu item. Clicking its search button
        // expands it before a query is set.
        val search = images.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.findViewById<View>(androidx.appcompat.R.id.search_button).performClick()
        // Passing true submits the query at once, with no separate submit step.
        search.setQuery("city", true)
        waitUntil("city results") { grid.adapter!!.itemCount == 6 }
        // Compared as a set, because only membership is fixed, not the order the six matches are
        // shown in.
        assertEquals(setOf("night-skyline", "tokyo-street", "old-bridge", "glass-tower", "market-lane", "neon-sign"), grid.shownIds().toSet())
        // A new term replaces the earlier results.
        search.setQuery("cat", true)
        // Comparing whole lists proves the six city results were replaced, not kept with the new
        // match added after them.
        waitUntil("cat results") { grid.shownIds() == listOf("sleepy-cat") }
        val close = search.findViewById<View>(androidx.appcompat.R.id.search_close_btn)
        close.performClick() // clears the text
        close.performClick() // closes the search
        // Idling the main looper lets the work queued by closing the search run before the count
        // is read.
        ShadowLooper.idleMainLooper()
        // The featured list of 20 returns, again led by the same first photo.
        assertEquals(20, grid.adapter!!.itemCount)
        assertEquals("lake-dawn", grid.shownIds().first())
    }

    @Test
    fun photographerNameOpensTheirProfile() {
        // The view tapped is the name on the third child. Robolectric records the started intent
        // without launching it, so the test builds the web activity from that intent.
        grid.getChildAt(2).findViewById<View>(R.id.textView).performClick()
        val intent = shadowOf(images).nextStartedActivity
        val web = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        // The page loaded is the photographer's profile with referral parameters attached.
        assertEquals("https://unsplash.com/@mateo?utm_source=syritec&utm_medium=referral",
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /**
     * Throws if the editor has no current image yet. It is therefore only called inside waits or
     * after a pick has completed.
     */
    private fun background() = start.styleView.currentImage!!

    @Test
    fun tappedPhotoBecomesTheBackgroundAndSetsTheHighExportSize() {
        // Tapping the first photo chooses it. returnToEditor then carries the choice back to the
        // editor.
        grid.getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        returnToEditor(start, images)
        // The regular-size picture is 640 x 480. Its centre pixel (320, 240) must carry the
        // photo's fill colour.
        waitUntil("regular picture") { background().width == 640 }
        assertEquals(480, background().height)
        assertEquals(0xFF6FA8DC.toInt(), background().getPixel(320, 240))

        val high = openShare(start).findViewById<TextView>(R.id.highSizeTextView)
        // 2880 x 2160 is 4.5 times 640 x 480 on each side. The high export size only shows once
        // the full picture, not the regular one, is in.
        waitUntil("full picture") { high.text == "2880x2160" }
    }

    @Test
    fun galleryPhotoBecomesTheBackgroundShrunkToTheScreen() {
        // The gallery hands back a MediaStore row of a 1080 x 720 photo file.
        pickFromGallery(start, images, Bitmap.createBitmap(1080, 720, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) })
        // The 1080 x 720 photo is halved to 540 x 360, so the old centre (540, 360) is now sampled
        // at (270, 180).
        assertEquals(540 to 360, background().width to background().height)
        assertEquals(0xFF336699.toInt(), background().getPixel(270, 180))
    }

    @Test
    fun pickedPhotoWithoutFilePathIsReadThroughItsUri() {
        // Passing PickerRow gives a picked row with no file path, so the picture must come through
        // its uri. At 300 x 200 it is used unscaled.
        pickFromGallery(start, images, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF993366.toInt()) }, PickerRow::class.java)
        assertEquals(300 to 200, background().width to background().height)
        assertEquals(0xFF993366.toInt(), background().getPixel(150, 100))
    }

    @Test
    fun randomPhotoIsRequestedFromTheApi() {
        // Only the built request is read, so the path can be checked without waiting for a
        // response.
        val request = UnsplashImageManager.getRandomImage().request()
        assertEquals("/photos/random", request.url().encodedPath())
    }
}

