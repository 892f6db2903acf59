/*
 * Shows a fixed array of bottom-bar button types as equal-width icon cells and tints the one
 * selected cell with the accent color. A click first passes the tapped item to the listener, then
 * toggles the selection: tapping the selected cell clears it, and tapping any other cell moves the
 * highlight there. The click handler and onBindViewHolder share selectedIndex.
 * refreshSelectedToInitState lets callers clear the highlight from outside.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.ButtonList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model.KindOfBottomType
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.R

import kotlin.math.roundToInt

class BottomItemsRecyclerViewAdapter(
    private val mValues: Array<KindOfBottomType>,
    private val viewWidth: Float,
    private val mListener: BottomItemsFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<BottomItemsRecyclerViewAdapter.ViewHolder>() {

    /**
     * -1 means no cell is highlighted; any other value is a position in mValues.
     */
    private var selectedIndex: Int = -1

    fun refreshSelectedToInitState() {
        selectedIndex = -1
        this.notifyDataSetChanged()
    }

    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as KindOfBottomType

            // Notify the listener that an item has been selected.
            mListener?.onListFragmentInteraction(item)
            // indexOf compares with equals, so if an item appears twice, the first position wins.
            val i = mValues.indexOf(item)
            // Clearing the selection only needs this one cell rebound. Moving it rebinds every
            // cell so the previously tinted cell is cleared too.
            if (i == selectedIndex) {
                selectedIndex = -1
                notifyItemChanged(i)
            } else {
                selectedIndex = i
                this.notifyDataSetChanged()
            }
        }
    }

    /**
     * Computed once at construction and split evenly across all items; for example, viewWidth 1000
     * with 5 items gives 200 px per cell.
     */
    private val mColumnWidth: Float = viewWidth / mValues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.snip_bottom_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        if (position == selectedIndex) {
            holder.mImageView.setColorFilter(ContextCompat.getColor(MyApplication.context, R.color.colorAccent))
        } else {
            holder.mImageView.clearColorFilter()
        }
        holder.mImageView.setImageResource(item.imageRes)
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Writes into the inflated layout params, rounding the fractional column width; for
        // example, 1080 / 7 = 154.29 becomes 154.
        params.width = mColumnWidth.roundToInt()


        with(holder.mView) {
            // The item travels in the tag so the single shared click listener can tell which cell
            // was tapped.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mImageView: ImageView = mView.findViewById(R.id.imageView)
    }
}
