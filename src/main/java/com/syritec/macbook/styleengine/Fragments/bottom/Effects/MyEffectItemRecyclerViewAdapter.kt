/*
 * Binds each EffectType to a cell showing its enum name and drawable. Cells are sized so that all
 * of them fill the screen width. A click is read back from the view tag, reported to mListener,
 * and followed by a full rebind. That rebind re-reads mListener.currentTextEffectType, so the
 * highlight follows whatever the listener now reports.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Effects

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel
import com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel

import kotlin.math.roundToInt

/**
 * [RecyclerView.Adapter] that can display an [EffectType] and makes a call to the
 * specified [EffectItemFragment.OnListFragmentInteractionListener].
 */
class MyEffectItemRecyclerViewAdapter(
    private val mValues: Array<EffectType>,
    private val mListener: EffectItemFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<MyEffectItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Read on every bind rather than cached, so the highlight tracks the listener.
     */
    private val selected : EffectType
        get() = mListener?.currentTextEffectType ?: EffectType.None
    private val cellPadding = getDpToPixel(8f)
    /**
     * The width plus both margins equals screen width divided by the item count. For example,
     * 1080px across 2 items with a 24px padding gives cells 492px wide, and 492 + 48 = 540 each.
     */
    private val cellWidth = getScreenSizeInPixel().width / mValues.size - cellPadding*2f
    private val mOnClickListener: View.OnClickListener

    init {

        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as EffectType
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener?.onListFragmentInteraction(item)
            // The new selection may come after the old one in the list, so rebinding every cell
            // refreshes both of them.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.snip_text_effect_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textView.text = item.name
        holder.imageView.setImageResource(item.drawableId)

        with(holder.itemView as ViewGroup) {
            this.layoutParams.apply {
                width = cellWidth.roundToInt()
                // Cells inflated with parent get RecyclerView.LayoutParams, which extend
                // MarginLayoutParams, so this cast holds for them.
                val params = this as ViewGroup.MarginLayoutParams
                params.leftMargin = cellPadding.roundToInt()
                params.rightMargin = cellPadding.roundToInt()
            }
        }


        with(holder.mView) {
            // The click handler reads the effect from this tag.
            tag = item
            setOnClickListener(mOnClickListener)
        }

        if (item == selected) {
            with(holder.textView) {
                setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.colorAccent))
                setTextColor(Color.WHITE)
            }
        } else {
            with(holder.textView) {
                setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimaryDark2))
                setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorGray))
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val textView: TextView = mView.findViewById(R.id.textView)
        val imageView: ImageView = mView.findViewById(R.id.imageView)
    }
}
