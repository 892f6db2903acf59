/*
 * Exercises the text editor from the moment it opens. It covers the default background and style,
 * re-laying the text with the random button, applying styles from the style panel, and moving,
 * scaling and turning the text by touch. Each test opens a fresh editor and reads results back
 * from the style view, its current layout result and configuration, and the shared
 * StyleTextEngine. The engine's styleName is compared with the StyleName entry of a style plist
 * read from the app's assets. Geometry is checked on the box around the drawn text, not on
 * internal coordinates.
 */
package com.syritec.macbook.styleengine

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dd.plist.NSDictionary
import com.dd.plist.PropertyListParser
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.StyleEngine.StyleTextEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class EditorJobsTest {

    /**
     * Parses the plist from assets and reads its StyleName entry. The root must be a dictionary,
     * or the cast throws.
     */
    private fun StartActivity.styleName(file: String) =
        assets.open("styles/$file").use { (PropertyListParser.parse(it) as NSDictionary).objectForKey("StyleName").toString() }

    /**
     * A getter, so it reads the singleton afresh each time a style is applied.
     */
    private val engineStyle get() = StyleTextEngine.sharedInstance().styleName

    @Test
    fun openingDrawsTheDefaultTextInStyle012OverTheDefaultBackground() {
        val a = openEditor()
        val image = a.styleView
        val background = a.assets.open("images/bg3.jpg").use { BitmapFactory.decodeStream(it) }
        // sameAs compares size, config and every pixel of the first child's bitmap with bg3.jpg
        // decoded directly from assets.
        assertTrue(((image.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap.sameAs(background))
        assertEquals(a.styleName("Style012.plist"), engineStyle)
        assertEquals("Double tap me to change the text", image.currentResult!!.representText)
        assertFalse(textBox(image).isEmpty)
    }

    @Test
    fun randomLaysTheSameTextOutAnew() {
        val a = openEditor()
        val image = a.styleView
        // The result object and the layer list are captured before the tap, so identity can be
        // compared afterwards.
        val first = image.currentResult!!
        val firstLayers = a.layers
        a.view<View>(R.id.randomButton).performClick()
        settle()
        // A new result object carries the same text. Every layer view is new: none of the earlier
        // ones remains.
        assertNotSame(first, image.currentResult)
        assertEquals(first.representText, image.currentResult!!.representText)
        assertTrue(a.layers.isNotEmpty() && a.layers.none { it in firstLayers })
        assertFalse(textBox(image).isEmpty)
    }

    @Test
    fun styleTileRedrawsTheTextInItsStyleAndProStylesCarryTheirMark() {
        val a = openEditor()
        val image = a.styleView
        a.tapTool(0)
        val panel = a.details.find<RecyclerView>(R.id.list)
        // Positions are zero-based, so position 7 is Style 8.
        panel.tapItem(7) // Style 8, a pro style, scrolled into view
        // Throws if the item at that position is not laid out, which is why Style 8 is scrolled
        // into view first.
        val pro = { position: Int -> panel.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.proTextView).visibility }
        assertEquals(View.VISIBLE, pro(7))
        // Position 6, Style 7, is not a pro style, so its mark stays hidden.
        assertEquals(View.INVISIBLE, pro(6))
        assertEquals(a.styleName("Style008.plist"), engineStyle)

        // Taken before switching styles, so a non-zero difference afterwards shows the text was
        // redrawn.
        val before = image.snapshot()
        panel.tapItem(0)
        assertEquals(a.styleName("Style001.plist"), engineStyle)
        assertTrue(image.snapshot().diff(before) > 0)

        // Tapping the already chosen tile again gives a new layout result. It keeps the same style
        // and the default text.
        val rolled = image.currentResult
        panel.tapItem(0)
        assertNotSame(rolled, image.currentResult)
        assertEquals(a.styleName("Style001.plist"), engineStyle)
        assertEquals("Double tap me to change the text", image.currentResult!!.representText)
    }

    @Test
    fun dragPinchAndTwistMoveScaleAndTurnTheWholeText() {
        val image = openEditor().styleView
        val start = textBox(image)

        // A one-finger drag of (60, 40) moves the text box by exactly that much. The block checks
        // that the grid is visible during the gesture, and the grid is hidden once it ends.
        image.gesture(listOf(200f to 300f), listOf(260f to 340f)) { assertEquals(View.VISIBLE, image.grid.visibility) }
        assertEquals(View.INVISIBLE, image.grid.visibility)
        val moved = textBox(image)
        assertEquals(start.left + 60, moved.left)
        assertEquals(start.top + 40, moved.top)

        // Two fingers 200 px apart end 100 px apart, a scale of 0.5, so width and height halve
        // within 3 px.
        image.gesture(listOf(170f to 340f, 370f to 340f), listOf(220f to 340f, 320f to 340f))
        val small = textBox(image)
        assertEquals(start.width() / 2f, small.width().toFloat(), 3f)
        assertEquals(start.height() / 2f, small.height().toFloat(), 3f)

        // The line between the fingers turns from horizontal to vertical, a quarter turn, so the
        // box's width and height swap.
        image.gesture(listOf(170f to 340f, 370f to 340f), listOf(270f to 240f, 270f to 440f))
        val turned = textBox(image)
        assertEquals(small.width().toFloat(), turned.height().toFloat(), 3f)
        assertEquals(small.height().toFloat(), turned.width().toFloat(), 3f)
    }

    @Test
    fun gesturesSnapToTheCentreAndTo45DegreesAndScaleStaysWithin5PercentAnd3Times() {
        val image = openEditor().styleView
        val config = image.currentConfig
        val start = textBox(image)
        // The drag goes 30 px right and ends 4 px right of where it began. The configuration keeps
        // the 4 px, but the drawn box matches the start, so the small offset snaps back to the
        // centre.
        image.touch(MotionEvent.ACTION_DOWN, 200f to 300f)
        image.touch(MotionEvent.ACTION_MOVE, 230f to 300f)
        image.touch(MotionEvent.ACTION_MOVE, 204f to 303f)
        image.touch(MotionEvent.ACTION_UP, 204f to 303f)
        assertEquals(4f, config.userTranslation.x, 0.01f)
        assertEquals(start, textBox(image))

        // The fingers stay 200 px apart around (270, 300) and turn by 42 degrees. The recorded
        // rotation keeps 42, while the rotation used for drawing snaps to 45.
        val turn = Math.toRadians(42.0)
        image.gesture(listOf(170f to 300f, 370f to 300f),
            listOf(270 - 100 * cos(turn).toFloat() to 300 - 100 * sin(turn).toFloat(), 270 + 100 * cos(turn).toFloat() to 300 + 100 * sin(turn).toFloat()))
        image.snapshot()
        assertEquals(42f, config.userRotation, 0.5f)
        assertEquals(45f, config.outputTextRotation)

        // Each spread takes the fingers from 100 to 500 px apart, five times larger. Two would
        // give 25, but the scale stops at 3.
        repeat(2) { image.gesture(listOf(220f to 300f, 320f to 300f), listOf(20f to 300f, 520f to 300f)) }
        assertEquals(3f, config.userScale.width, 0f)
        // Three pinches of one fifth each would give 3 / 125 = 0.024. The scale stops at 0.05
        // instead.
        repeat(3) { image.gesture(listOf(20f to 300f, 520f to 300f), listOf(220f to 300f, 320f to 300f)) }
        assertEquals(0.05f, config.userScale.width, 0f)
    }
}
