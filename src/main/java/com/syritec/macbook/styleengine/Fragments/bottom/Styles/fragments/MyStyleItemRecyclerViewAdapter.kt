/*
 * Binds style thumbnails into fixed-width horizontal cells. Each cell is one fifth of the screen
 * width minus padding on both sides. Every cell stores its StyleItem as its view tag, and one
 * shared click listener reads that tag back and passes the item to mListener. A "pro" label is
 * shown, hidden or collapsed depending on the app's PRO state and the item.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Styles.fragments

import com.syritec.macbook.styleengine.Extensions.bitmapFromAssetFilePath
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.model.StyleItem
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel
import com.syritec.macbook.styleengine.utils.AppUtils
import kotlin.math.roundToInt

class MyStyleItemRecyclerViewAdapter(private val context: android.content.Context, private val mValues: List<StyleItem>, private val mListener: StyleItemFragment.OnListFragmentInteractionListener?) : androidx.recyclerview.widget.RecyclerView.Adapter<MyStyleItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Zero dp, so cells currently have no side margins.
     */
    private val cellPadding = getDpToPixel(0f).toFloat()

    /**
     * Example: on a 1080 px wide screen with zero padding, 1080 / 5 = 216 px, so five cells fill
     * the width.
     */
    private val cellWidth = com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel().width / 5.0f - cellPadding * 2

    private val mOnClickListener: android.view.View.OnClickListener

    init {
        // One listener is shared by all cells; it relies on onBindViewHolder having set the tag to
        // a StyleItem.
        mOnClickListener = android.view.View.OnClickListener { v ->
            val item = v.tag as StyleItem
            mListener?.onStyleChanged(item)
        }
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): ViewHolder {
        val view = android.view.LayoutInflater.from(parent.context)
                .inflate(R.layout.snip_styleitem, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // If the asset cannot be loaded, the image view is left unchanged.
        val bitmap = context.bitmapFromAssetFilePath(item.imageResName)
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap)
        }

        // Non-PRO users see the label on items that have proVersionResName. INVISIBLE keeps its
        // space so the cells stay aligned. PRO users get GONE, which removes it from layout.
        if (!AppUtils.isPRO()) {
            if (item.proVersionResName != null) {
                holder.proTextView.visibility = android.view.View.VISIBLE
            } else {
                holder.proTextView.visibility = android.view.View.INVISIBLE
            }
        } else {
            holder.proTextView.visibility = android.view.View.GONE
        }

        // This assumes the inflated root has MarginLayoutParams; other params would throw a
        // ClassCastException.
        val mlp = (holder.itemView as android.view.ViewGroup).layoutParams as android.view.ViewGroup.MarginLayoutParams

        mlp.width = cellWidth.roundToInt()
        mlp.leftMargin = cellPadding.roundToInt()
        mlp.rightMargin = cellPadding.roundToInt()

        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: android.view.View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(mView) {
        val imageView: android.widget.ImageView = mView.findViewById(R.id.imageView)
        val proTextView: android.widget.TextView = mView.findViewById(R.id.proTextView)
    }
}
