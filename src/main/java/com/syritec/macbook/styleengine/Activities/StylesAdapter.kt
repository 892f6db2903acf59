/*
 * Fills each row inflated from test_snip_style_item with a style name. The entry whose index
 * equals currentStyle is bolded, and a tap on any row hands that row's StyleIndex to the listener.
 */
package com.syritec.macbook.styleengine.Activities

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syritec.macbook.styleengine.R

class StylesAdapter(val context: Context, val list: List<StyleIndex>, val currentStyle: Int, val listener: StyleIndexClickListener): RecyclerView.Adapter<StylesAdapter.StyleItemHolder>() {
    class StyleItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: StyleItemHolder, position: Int) {
        holder.textView.text = list[position].style
        // Both branches set the typeface because holders are recycled. Otherwise a reused row
        // could keep bold from an earlier item.
        if (list[position].index == currentStyle) {
            holder.textView.setTypeface(null, Typeface.BOLD)
        } else {
            holder.textView.setTypeface(null, Typeface.NORMAL)
        }
        // The lambda captures the position at bind time. The item it reports is the one that was
        // bound to this holder.
        holder.itemView.setOnClickListener {
            listener.onClick(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleItemHolder {
        return StyleItemHolder(LayoutInflater.from(context).inflate(R.layout.test_snip_style_item, parent, false))
    }
}
