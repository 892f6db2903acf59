/*
 * Tests the quote editing screen, TextActivity. The first test opens the editor, double taps the
 * text to start TextActivity for a result, and edits quote, author and line breaks. It presses
 * Done, passes the result back by hand, and checks the drawn text, the pixels and the extras of
 * the next edit's request. The second test builds TextActivity alone and checks that the shuffle
 * fab and the category rows take quotes from the "library" array of quotes/quotes.json.
 */
package com.syritec.macbook.styleengine

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.TextActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * NATIVE graphics mode makes snapshots hold real drawn pixels, which the pixel diff in the first
 * test needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class TextJobsTest {

    /** J4: double tap the text, edit quote, author and line breaks, Done: the editor draws the new quote with "-Author". */
    @Test
    fun doubleTapEditsTheQuote() {
        val editor = openEditor()
        val view = editor.styleView
        // Taken before any edit, as the baseline for the pixel diff below.
        val before = view.snapshot()
        val text = openText(editor)
        val quote = text.findViewById<EditText>(R.id.quoteEditText)
        val author = text.findViewById<EditText>(R.id.authorEditText)
        val lines = text.findViewById<Switch>(R.id.autoLineSwitch)
        assertEquals("Double tap me to change the text", quote.text.toString())
        assertEquals("", author.text.toString())
        assertTrue(lines.isChecked)

        quote.setText("Stay hungry stay foolish")
        author.setText("Jobs")
        // The switch starts checked, so this click turns automatic line breaks off; the request at
        // the end shows it.
        lines.performClick()
        text.findViewById<Button>(R.id.doneButton).performClick()
        val shadowText = shadowOf(text)
        assertTrue(text.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowText.resultCode)

        // TextActivity's own intent serves as the request intent, standing for the one the editor
        // started.
        shadowOf(editor).receiveResult(text.intent, shadowText.resultCode, shadowText.resultIntent)
        ShadowLooper.idleMainLooper()
        val drawn = editor.styleView.currentResult!!.representText
        assertTrue(drawn, drawn.contains("hungry", ignoreCase = true))
        assertTrue(drawn, drawn.contains("-Jobs", ignoreCase = true))
        // A diff above 0 means at least one pixel changed after the new quote was drawn.
        assertTrue(view.snapshot().diff(before) > 0)

        // The editor hands the edited values back to the next edit.
        doubleTap(view)
        // openText already took the first request, so this is the one the second double tap
        // started.
        val again = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals("Jobs", again.getStringExtra(TextActivity.AUTHOR_INPUT))
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(again.getBooleanExtra(TextActivity.AUTO_LINE_BREAKS, true))
    }

    /** J5: the shuffle fab and a category row fill the quote from quotes/quotes.json. */
    @Test
    fun categoryAndShuffleFillTheQuote() {
        // Built with no intent, so the screen starts without a quote or author handed in.
        val text = Robolectric.buildActivity(TextActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Each library entry is an object with a "name" and a "content" array of quotes, as
        // quotesOf reads them.
        val library = JSONObject(text.assets.open("quotes/quotes.json").bufferedReader().readText()).getJSONArray("library")
        fun quotesOf(i: Int) = library.getJSONObject(i).getJSONArray("content").let { c -> List(c.length()) { c.getString(it) } }
        val quote = text.findViewById<EditText>(R.id.quoteEditText)
        val fab = text.findViewById<Button>(R.id.fab)

        // Without a chosen category the fab takes a quote from any category.
        fab.performClick()
        assertTrue(quote.text.toString() in (0 until library.length()).flatMap { quotesOf(it) })

        val rows = text.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        val row = { i: Int -> rows.findViewHolderForAdapterPosition(i)!!.itemView as TextView }
        assertEquals(library.getJSONObject(1).getString("name"), row(1).text.toString())
        row(1).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(quote.text.toString() in quotesOf(1))
        // Only the BOLD bit is compared, so a row that is also italic still passes.
        assertEquals(Typeface.BOLD, row(1).typeface.style and Typeface.BOLD)
        assertEquals(text.getColor(R.color.colorAccent), row(1).currentTextColor)
        // The unchosen first row stays white while the chosen one takes the accent colour.
        assertEquals(Color.WHITE, row(0).currentTextColor)

        // The fab keeps to the chosen category.
        repeat(5) {
            // Each of five presses must keep to category 1's quotes.
            fab.performClick()
            assertTrue(quote.text.toString() in quotesOf(1))
        }
    }
}
