/*
 * Lets the user edit a quote, an author and an auto-line-break switch, then returns all three as a
 * RESULT_OK intent when the toolbar's done button is tapped. Initial values come from the same
 * extra keys. Quote categories are read from the "library" array in assets/quotes/quotes.json and
 * shown in a two-column grid. Picking a category, or pressing the fab, fills the quote field with
 * an entry drawn from that category's "content" array. loadQuotes must run before the adapter is
 * created or getQuotesForCategory is called, because quotes is lateinit.
 */
package com.syritec.macbook.styleengine.Activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.databinding.ActivityTextBinding

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import org.json.JSONArray
import org.json.JSONObject

class TextActivity : AppCompatActivity(), QuoteCategoryAdapter.QuotesCategoryDelegate {

    private lateinit var binding: ActivityTextBinding
    private lateinit var quotes: JSONArray

    /**
     * Stays null until a category is tapped. Until then, each fab press draws from a freshly
     * chosen category.
     */
    private var currentCategory: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        intent?.let {

            val quote = it.getStringExtra(USER_INPUT)
            if (quote != null) {
                binding.quoteEditText.setText(quote, TextView.BufferType.EDITABLE)
            }
            val author = it.getStringExtra(AUTHOR_INPUT)
            if (author != null) {
                binding.authorEditText.setText(author, TextView.BufferType.EDITABLE)
            }

            // Defaults to true when the caller sends no AUTO_LINE_BREAKS extra.
            val lineBreaks = it.getBooleanExtra(AUTO_LINE_BREAKS, true)
            binding.autoLineSwitch.isChecked = lineBreaks

        }

        // Reading quotes before this assignment would throw UninitializedPropertyAccessException.
        loadQuotes()

        // The safe call skips grid setup when this binding field is null.
        binding.categoryRecyclerView?.let {
            it.layoutManager = GridLayoutManager(it.context, 2)
            it.adapter = QuoteCategoryAdapter(quotes, this)
        }


        binding.fab.setOnClickListener {
            val quote = getQuotesForCategory(currentCategory)

            quote?.let {
                binding.quoteEditText.setText(quote, TextView.BufferType.EDITABLE)
            }

        }

        binding.toolbar.findViewById<Button>(R.id.doneButton).setOnClickListener {
            val resultIntent = Intent().apply {
                putExtra(USER_INPUT, binding.quoteEditText.text.toString())
                putExtra(AUTHOR_INPUT, binding.authorEditText.text.toString())
                putExtra(AUTO_LINE_BREAKS, binding.autoLineSwitch.isChecked)
            }
            setResult(RESULT_OK, resultIntent)
            finish()

        }

    }

    private fun loadQuotes() {
        // open throws IOException if the asset is missing, and JSONObject throws JSONException on
        // malformed text. Neither is caught here, so both propagate out of onCreate.
        applicationContext.assets.open("quotes/quotes.json")
            .let {
                val jsonStr = it.convertToString()
                val json = JSONObject(jsonStr)
                quotes = json.getJSONArray("library")
            }

    }

    /**
     * Remembers the category so later fab presses keep drawing from it.
     */
    override fun onQuoteCategoryListener(category: JSONObject) {
        currentCategory = category
        val quote = getQuotesForCategory(currentCategory)

        quote?.let {
            binding.quoteEditText.setText(quote, TextView.BufferType.EDITABLE)

        }
    }

    private fun getQuotesForCategory(category: JSONObject?): String? {
        // without a chosen category, a random one is used for this quote only
        val cCategory = category ?: quotes.get(getRandom(quotes.length())) as JSONObject
        // get throws JSONException if the category has no "content" key. Content that is not an
        // array returns null, and callers then leave the quote field unchanged.
        val content = cCategory.get("content")
        if (content is JSONArray) {
            // The as? cast turns a non-string entry into null, which the callers skip.
            return content.get(getRandom(content.length())) as? String
        }

        return null
    }


    companion object {
        val USER_INPUT = "USER_INPUT"
        val AUTHOR_INPUT = "AUTHOR_INPUT"
        val AUTO_LINE_BREAKS = "AUTO_LINE_BREAKS"
    }
}

/**
 * Reads the stream line by line with the default charset and appends "\n" after each line. The
 * result therefore ends with a newline even if the input did not. Closing the reader also closes
 * this stream.
 */
@Throws(IOException::class)
fun InputStream.convertToString(): String {
    val reader = BufferedReader(InputStreamReader(this))
    val sb = StringBuilder()
    var line = reader.readLine()
    while (line != null) {
        sb.append(line).append("\n")
        line = reader.readLine()
    }
    reader.close()
    return sb.toString()
}
