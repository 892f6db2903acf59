/*
 * Tests of the share screen's export jobs under Robolectric: saving at a chosen size and format,
 * and the Pro gate that sends High saves and pro styles to UnlockActivity instead of writing. Each
 * test opens the editor and then Share, and installs TestMediaStore so inserted rows can be read
 * back. ScannerShadow holds each media-scanner request, and the tests answer it themselves, so the
 * completion dialog can be checked before and after the answer. Static state these jobs change is
 * cleared by reset both before and after every test, and save is the common step that every
 * successful export goes through.
 */
package com.syritec.macbook.styleengine

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.ShareActivity
import com.syritec.macbook.styleengine.Activities.UnlockActivity
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.model.StyleItems
import com.syritec.macbook.styleengine.IAP.BillingManager
import com.syritec.macbook.styleengine.StyleEngine.ExportHolder
import com.syritec.macbook.styleengine.utils.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS, shadows = [ScannerShadow::class])
class ShareProJobsTest {

    /**
     * Runs on both sides of each test, because the scan queue, ExportHolder's background fields
     * and the Pro flag are static and would otherwise carry one test's choices into the next.
     */
    @Before @After
    fun reset() {
        ScannerShadow.scans.clear()
        ExportHolder.backgroundType = null
        ExportHolder.userPicturePath = null
        AppUtils.setPRO(false)
    }

    private fun ShareActivity.label(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ShareActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Save, then the media scanner's answer: returns the saved row's content URI and the scanned path. */
    private fun save(share: ShareActivity, media: TestMediaStore): Pair<android.net.Uri, String> {
        // The row count is taken first so the save is proved to add exactly one row, not zero or
        // two.
        val before = media.rows.size
        share.tap(R.id.saveButton)
        assertEquals(before + 1, media.rows.size)
        // Takes the oldest held scan: the path given to the scanner and the callback it would
        // call.
        val (path, answer) = ScannerShadow.scans.removeAt(0)
        // Until the scanner answers, no dialog may be showing; the completion message must wait
        // for the scan.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        // Answers the scan with a null URI, then idles the main looper so work queued from the
        // callback runs before the dialog is looked at.
        answer!!.onScanCompleted(path, null)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(share.getString(R.string.save_complete_message), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.dismiss()
        // The last key is taken as this save's row, which holds only while rows keep insertion
        // order.
        return media.rows.keys.last() to path
    }

    /** J25: preview, sizes and formats; Save writes Pictures/SyriTec/SyriTec_<time>.jpg|png at the chosen size. */
    @Test
    fun saveWritesTheChosenSizeAndFormat() {
        val media = TestMediaStore.install()
        val share = openShare(openEditor())
        // The preview is 540 x 540, half of the 1080 x 1080 background.
        val preview = (share.findViewById<ImageView>(R.id.imagePreview).drawable as BitmapDrawable).bitmap
        assertEquals(540 to 540, preview.width to preview.height)
        // The background bg3.jpg is 1080 x 1080.
        assertEquals("1080x1080", share.label(R.id.backgroundSizeTextView))
        // For a square background, Medium is 1024 and High is 2048 on each side.
        assertEquals("1024x1024", share.label(R.id.mediumSizeTextView))
        assertEquals("2048x2048", share.label(R.id.highSizeTextView))

        // Background size with JPEG: the stored picture must then be exactly 1080 x 1080.
        share.tap(R.id.backgroundResLayout)
        share.tap(R.id.jpegTextView)
        val (jpeg, jpegPath) = save(share, media)
        val row = media.rows.getValue(jpeg)
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        // The display name carries a numeric stamp and the chosen format's extension, and the
        // scanned path is the relative path plus that name.
        assertTrue(name, name.matches(Regex("SyriTec_\\d+\\.jpg")))
        assertEquals("Pictures/SyriTec/$name", jpegPath)
        assertEquals("Pictures/SyriTec", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The row must no longer be pending once the picture is written.
        assertEquals(false, row.getAsBoolean(MediaStore.MediaColumns.IS_PENDING))
        assertEquals(Triple("image/jpeg", 1080, 1080), savedPicture(share, jpeg))

        // A second save on the same screen, now Medium and PNG, adds its own row.
        share.tap(R.id.mediumResLayout)
        share.tap(R.id.pngTextView)
        val (png, _) = save(share, media)
        assertTrue(media.rows.getValue(png).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"))
        assertEquals(Triple("image/png", 1024, 1024), savedPicture(share, png))
    }

    /** J26: a High save opens UnlockActivity while not Pro; its plans, their selection and Buy now; Pro set by the test opens the gate. */
    @Test
    fun proSaveOpensUnlockUntilPro() {
        val media = TestMediaStore.install()
        val share = openShare(openEditor())
        // With the free default style and Pro off, only the size tag proTextView shows;
        // proTextView2 follows the style, as proStyleNeedsPro shows.
        assertEquals(View.VISIBLE, share.findViewById<View>(R.id.proTextView).visibility)
        assertEquals(View.INVISIBLE, share.findViewById<View>(R.id.proTextView2).visibility)
        share.tap(R.id.highResLayout)
        share.tap(R.id.saveButton)
        // The High save writes nothing and starts UnlockActivity for a result instead.
        assertTrue(media.rows.isEmpty())
        val request = shadowOf(share).nextStartedActivityForResult
        assertEquals(UnlockActivity::class.java.name, request.intent.component?.className)

        val unlock = Robolectric.buildActivity(UnlockActivity::class.java, request.intent).setup().get()
        ShadowLooper.idleMainLooper()
        // Each plan container holds its radio button at child 0 and its name at child 1.
        val plans = listOf(R.id.monthlyContainer, R.id.yearlyContainer, R.id.foreverContainer).map { unlock.findViewById<ViewGroup>(it) }
        val names = listOf(R.string.plan_monthly, R.string.plan_yearly, R.string.plan_forever).map { unlock.getString(it) }
        assertEquals(names, plans.map { (it.getChildAt(1) as TextView).text.toString() })
        // A plan counts as chosen when its radio is checked and its container has a background;
        // Yearly starts chosen.
        fun chosen() = plans.map { (it.getChildAt(0) as RadioButton).isChecked to (it.background != null) }
        val border = ResourcesCompat.getDrawable(unlock.resources, R.drawable.shape_rounded_corner_border, null)!!.constantState
        assertEquals(listOf(false to false, true to true, false to false), chosen())
        // A click moves both the check and the rounded border to that plan and leaves the others
        // bare.
        plans[0].performClick()
        assertEquals(listOf(true to true, false to false, false to false), chosen())
        assertEquals(border, plans[0].background.constantState)
        plans[2].performClick()
        assertEquals(listOf(false to false, false to false, true to true), chosen())

        // The real billing client finds no Play Store here: Buy now and the restore report not paid.
        unlock.findViewById<View>(R.id.buyNowButton).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Error Billing service unavailable on device.", ShadowToast.getTextOfLatestToast())
        // Re-reading the purchase state finds nothing, so Pro stays off, Unlock stays open and no
        // dialog appears.
        BillingManager.getInstance().updateState()
        ShadowLooper.idleMainLooper()
        assertFalse(AppUtils.isPRO())
        assertFalse(unlock.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())

        // Pro, set by the test alone: back on Share the pro tags go and Save writes the High size.
        AppUtils.setPRO(true)
        // Delivering the result makes Share re-read Pro: both tags go and the High save goes
        // through.
        shadowOf(share).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(View.GONE, share.findViewById<View>(R.id.proTextView).visibility)
        assertEquals(View.GONE, share.findViewById<View>(R.id.proTextView2).visibility)
        val (high, _) = save(share, media)
        // No format was tapped in this test, so the default format gives a PNG.
        assertEquals(Triple("image/png", 2048, 2048), savedPicture(share, high))
    }

    /** The Pro gate: a pro style needs Pro for any size; going back to a free style clears it. */
    @Test
    fun proStyleNeedsPro() {
        val media = TestMediaStore.install()
        val editor = openEditor()
        // Tool 0 opens the style tiles; the first tile with a pro resource name is tapped.
        editor.tapTool(0)
        val tiles = editor.details.find<RecyclerView>(R.id.list)
        tiles.tapItem(StyleItems.ITEMS.indexOfFirst { it.proVersionResName != null })
        var share = openShare(editor)
        assertEquals(View.VISIBLE, share.findViewById<View>(R.id.proTextView2).visibility)
        // Even at the default size, a pro style sends Save to UnlockActivity and writes no row.
        share.tap(R.id.saveButton)
        assertEquals(UnlockActivity::class.java.name, shadowOf(share).nextStartedActivityForResult.intent.component?.className)
        assertTrue(media.rows.isEmpty())

        // Tile 0 counts as free here, since the new Share hides proTextView2 and save succeeds
        // without Pro.
        tiles.tapItem(0)
        share = openShare(editor)
        assertEquals(View.INVISIBLE, share.findViewById<View>(R.id.proTextView2).visibility)
        save(share, media)
    }

    /** Export sizes from a large gallery photo: High keeps the photo's own size and detail. */
    @Test
    fun highSizeComesFromTheFullPhoto() {
        // 2400 x 2200, in one-pixel black and white stripes, which the screen-size copy blurs to grey.
        val stripes = Bitmap.createBitmap(IntArray(2400 * 2200) { if (it % 2 == 0) Color.BLACK else Color.WHITE }, 2400, 2200, Bitmap.Config.ARGB_8888)
        val editor = openEditor()
        // The striped photo is picked through the images screen and becomes the background.
        pickFromGallery(editor, openImages(editor), stripes)
        val media = TestMediaStore.install() // after the gallery's row, under the same authority

        val share = openShare(editor)
        // The editor shows the photo shrunk to the 540 x 960 screen: 540 x 495.
        assertEquals("540x495", share.label(R.id.backgroundSizeTextView))
        // Medium scales the shorter side to 1024: 2400 × 1024 / 2200 ≈ 1117; High keeps the
        // photo's 2400 x 2200.
        assertEquals("1117x1024", share.label(R.id.mediumSizeTextView))
        assertEquals("2400x2200", share.label(R.id.highSizeTextView))

        AppUtils.setPRO(true)
        share.tap(R.id.highResLayout)
        val (high, _) = save(share, media)
        val saved = share.contentResolver.openInputStream(high).use { BitmapFactory.decodeStream(it) }
        assertEquals(2400 to 2200, saved.width to saved.height)
        // Red values of 200 pixels from row 5, starting at the left edge.
        val corner = IntArray(200).also { saved.getPixels(it, 0, 200, 0, 5, 200, 1) }.map { Color.red(it) }
        // More than 50 dark (< 60) and more than 50 light (> 195) pixels show the stripes kept
        // their detail; a grey blur would fail both counts.
        assertTrue(corner.count { it < 60 } > 50 && corner.count { it > 195 } > 50)
    }
}
