/*
 * Shows every EffectType as a horizontal list and passes each selection to the context it is
 * attached to. onAttach keeps that context in a weak reference, but only if it implements
 * OnListFragmentInteractionListener, and onDetach drops it. onCreateView hands the listener to the
 * adapter, which relies on it both for clicks and for highlighting the current effect.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Effects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syritec.macbook.styleengine.Activities.PreferHeightDelegate
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.R

import java.lang.ref.WeakReference

/**
 * A fragment representing a list of Items.
 * A context implementing [EffectItemFragment.OnListFragmentInteractionListener]
 * receives the selections.
 */
class EffectItemFragment : Fragment(), PreferHeightDelegate {

    private var listener : WeakReference<OnListFragmentInteractionListener>? = null
    /**
     * This reads through the application context, so it works while the fragment is detached.
     */
    override val preferHeight: Int get() {
        return MyApplication.context.resources.getDimensionPixelSize(
            R.dimen.bottom_effect_height)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the inflated root is not a RecyclerView, the view is returned without a layout
        // manager or adapter.
        val view = inflater.inflate(R.layout.fragment_bottom_effect, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // onAttach runs before onCreateView, so the listener is already set here. The
                // adapter keeps a direct reference to it, not the weak one.
                adapter = MyEffectItemRecyclerViewAdapter(EffectType.values(), listener?.get())
            }
        }
        return view
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            // A context that does not implement the interface leaves listener null. The list then
            // shows with None highlighted and ignores taps.
            listener = WeakReference(context)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Implemented by the attaching context to receive the selected effect
     * and to report the currently applied one.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: EffectType)

        /**
         * The adapter highlights this effect and treats null as None.
         */
        val currentTextEffectType : EffectType?
    }

    companion object {

        @JvmStatic
        fun newInstance() =
            EffectItemFragment()
    }
}
