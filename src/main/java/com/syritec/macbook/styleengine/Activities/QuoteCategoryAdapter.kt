/*
 * Shows each JSONArray element as a padded TextView row and highlights one selected row.
 * onBindViewHolder sets the text from the element's "name" field, then styles the row bold accent
 * or normal white depending on selectedIndex. A click records the position, notifies the optional
 * delegate and refreshes every row.
 */
package com.syritec.macbook.styleengine.Activities

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.R
import org.json.JSONArray
import org.json.JSONObject

internal class QuoteCategoryAdapter(

        val values: JSONArray,
        val listener: QuotesCategoryDelegate? = null
) :
        RecyclerView.Adapter<QuoteCategoryAdapter.ViewHolder>() {

    /**
     * Stays null until the first click, so no row starts highlighted; it stores an adapter
     * position, not an id.
     */
    private var selectedIndex: Int? = null

    override fun getItemCount(): Int = values.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values.get(position)
        (holder.mView as TextView).apply {
            // Elements that are not JSONObjects are skipped, so a recycled view keeps its previous
            // text and click listener.
            if (item is JSONObject) {
                val textView = this
                val categoryName = item.get("name").toString()
                textView.text = categoryName

                if (selectedIndex == null || position != selectedIndex) {

                    // A null typeface resets a recycled row that was bolded earlier back to the
                    // default normal face.
                    textView.setTypeface(null, Typeface.NORMAL)
                    textView.setTextColor(Color.WHITE)

                } else {
                    textView.setTypeface(textView.typeface, Typeface.BOLD)
                    textView.setTextColor(ContextCompat.getColor(textView.context, R.color.colorAccent))
                }

                // set click listener quotes category
                textView.setOnClickListener {
                    // Stores the position captured at bind time; the full refresh below rebinds
                    // all rows, which clears the previous highlight.
                    selectedIndex = position

                    this@QuoteCategoryAdapter.listener?.apply {
                        onQuoteCategoryListener(item)
                    }
                    this@QuoteCategoryAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(parent.context).apply {
            val szPadding = parent.context.resources.getDimensionPixelSize(R.dimen.standard_padding)
            setPadding(szPadding, szPadding, szPadding, szPadding)
            setTextSize(18f)
        }
        return ViewHolder(textView)
    }


    interface QuotesCategoryDelegate {
        fun onQuoteCategoryListener(category: JSONObject)
    }

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    }
}
