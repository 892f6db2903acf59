/*
 * Drives the main editor screen's buttons and its style picker, checking which drawing result is
 * shown after each step. The picked style is read through the fonts of the shown drawing: the test
 * sets style 4, redraws, regenerates, moves to style 5, then opens StylesActivity and picks
 * Style004. The picker is started for a result, so the test builds StylesActivity from the
 * recorded intent and hands its result back to MainActivity by hand.
 */
package com.syritec.macbook.styleengine

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.StylesActivity
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.TextDrawingStep
import com.syritec.macbook.styleengine.StyleEngine.StyleTextEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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
class TestScreenJobsTest {

    /**
     * Groups flatten their children's fonts and text steps give their one font. Anything else,
     * null included, gives an empty set. A group of two BebasNeue text steps yields
     * {"BebasNeue.otf"}.
     */
    private fun fonts(step: BaseDrawingStep?): Set<String?> = when (step) {
        is GroupDrawingStep -> step.steps.flatMap { fonts(it) }.toSet()
        is TextDrawingStep -> setOf(step.fontName)
        else -> emptySet()
    }

    /** J29: redraw, regenerate and draw, next style, and a style chosen in StylesActivity. */
    @Test
    fun testScreenButtonsAndStylePicker() {
        // Set before the activity is built, so the first drawing already uses style 4.
        MainActivity.currentIndex = 4
        // The engine is one per process: made here as the editor makes it, the test screen's debug frames don't reach later tests.
        StyleTextEngine.sharedInstance(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = main.window.decorView
        // single() fails the test when no view, or more than one, shows the label.
        fun button(text: Int) = ArrayList<View>().also {
            root.findViewsWithText(it, main.getString(text), View.FIND_VIEWS_WITH_TEXT)
        }.single()
        val drawView = main.drawView
        // Kept to compare by identity: redraw must keep this object, and regenerate must replace
        // it.
        val first = drawView.res!!
        assertEquals(setOf("BebasNeue.otf"), fonts(first))
        button(R.string.redraw).performClick()
        assertSame(first, drawView.res)
        // snapshot erases between its two draws, so any opaque pixel was painted on the second
        // pass.
        assertTrue(drawView.snapshot().opaquePixels() > 0) // painted on each pass, not on the first alone
        button(R.string.regenerate).performClick()
        assertNotSame(first, drawView.res)

        button(R.string.next_style).performClick()
        assertEquals(5, MainActivity.currentIndex)
        assertEquals(setOf("League Gothic.otf"), fonts(drawView.res))

        button(R.string.choose_styles).performClick()
        // Robolectric only records the started activity, so the picker is built from that intent.
        val request = shadowOf(main).nextStartedActivityForResult
        val styles = Robolectric.buildActivity(StylesActivity::class.java, request.intent).setup().get()
        // Lets the grid lay out; without view holders, findViewHolderForAdapterPosition gives null
        // and the !! fails.
        ShadowLooper.idleMainLooper()
        val grid = styles.findViewById<RecyclerView>(R.id.recycleView)
        val cell = { i: Int -> grid.findViewHolderForAdapterPosition(i)!!.itemView as TextView }
        // The current style (5) is bold.
        assertEquals("Style005", cell(4).text.toString())
        // Position 4 shows Style005: positions count from 0 while style labels count from 1.
        assertEquals(Typeface.BOLD, cell(4).typeface.style)
        assertEquals("Style004", cell(3).text.toString())
        cell(3).performClick()
        assertTrue(styles.isFinishing)

        // Hands the picker's result back as Android would after it finishes; currentIndex and the
        // drawing are checked only after this.
        shadowOf(main).receiveResult(request.intent, shadowOf(styles).resultCode, shadowOf(styles).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(styles).resultCode)
        assertEquals(4, MainActivity.currentIndex)
        assertEquals(setOf("BebasNeue.otf"), fonts(drawView.res))
    }
}
