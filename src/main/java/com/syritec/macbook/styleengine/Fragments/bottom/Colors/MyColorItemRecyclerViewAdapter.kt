/*
 * Binds a list of colour items to rows spaced apart horizontally and reports the tapped item to an
 * optional listener. Every row shares one click listener. onBindViewHolder stores each row's item
 * in its view tag, and the listener reads the item back from that tag.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItems
import com.syritec.macbook.styleengine.R

class MyColorItemRecyclerViewAdapter(
    private val mValues: List<ColorItems.ColorItem>,
    private val mListener: ColorItemFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<MyColorItemRecyclerViewAdapter.ViewHolder>() {
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as ColorItems.ColorItem
            // When the listener is null, taps are ignored.
            mListener?.onColorChanged(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.snip_coloritem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.setColor(item)
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // Half the standard padding on each side leaves a full padding between neighbouring
            // rows; for example, 16px becomes 8px per side, and integer division drops an odd
            // pixel.
            layoutParams.rightMargin = holder.itemView.context.resources.getDimensionPixelSize(
                    R.dimen.standard_padding) / 2
            layoutParams.leftMargin = layoutParams.rightMargin
        }
        with(holder.mView) {
            // Each bind overwrites the tag, so a recycled view always reports the item it
            // currently shows.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        private val colorView: ColorItemView = mView.findViewById(R.id.colorView)
        fun setColor(item: ColorItems.ColorItem) {
            colorView.setColorItem(item)
        }
    }

}
