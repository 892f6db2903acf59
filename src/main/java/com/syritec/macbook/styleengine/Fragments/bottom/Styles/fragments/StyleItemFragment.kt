/*
 * Hosts a horizontal list of all StyleItems.ITEMS and passes the picked style to the host
 * activity. The host must implement OnListFragmentInteractionListener; attach throws otherwise.
 * The listener is set in onAttach, so it exists when onCreateView resolves it and gives it to the
 * adapter.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Styles.fragments

import com.syritec.macbook.styleengine.Fragments.bottom.Styles.model.StyleItem
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.model.StyleItems

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [OnListFragmentInteractionListener] interface.
 */
class StyleItemFragment : androidx.fragment.app.Fragment(), com.syritec.macbook.styleengine.Activities.PreferHeightDelegate {

    /**
     * Pixel height from application resources, read on each access.
     */
    override val preferHeight: Int
        get() = com.syritec.macbook.styleengine.MyApplication.context.resources.getDimensionPixelSize(com.syritec.macbook.styleengine.R.dimen.bottom_style_height)

    private var listener: java.lang.ref.WeakReference<StyleItemFragment.OnListFragmentInteractionListener>? = null

    override fun onCreateView(
            inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
            savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        // The adapter is only installed when the layout root is itself a RecyclerView.
        val view = inflater.inflate(com.syritec.macbook.styleengine.R.layout.fragment_bottom_style, container, false)

        // Set the adapter
        if (view is androidx.recyclerview.widget.RecyclerView) {
            with(view) {
                layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context,
                        androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,
                        false)
                // The weak reference is resolved once here, so the adapter holds the host object
                // directly for its lifetime.
                adapter = MyStyleItemRecyclerViewAdapter(context, StyleItems.ITEMS, listener?.get())
            }
        }
        return view
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = java.lang.ref.WeakReference(context)
        } else {
            // Fails fast so a host that does not implement the interface is caught on attach.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Only clears this fragment's reference; an adapter that was already created keeps its
        // own.
        listener = null
    }

    interface OnListFragmentInteractionListener {
        fun onStyleChanged(item: StyleItem)
    }

    companion object {
        @JvmStatic
        fun newInstance() = StyleItemFragment()
    }
}
