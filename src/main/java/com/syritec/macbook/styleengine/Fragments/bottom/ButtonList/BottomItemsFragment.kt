/*
 * Builds two horizontal button lists and shows one at a time: the main style buttons with a
 * separate random button, and the layer-editing buttons. In onCreateView, the parent fragment is
 * captured as the listener first, so both adapters and the random button can forward taps to it.
 * updateLayoutToStyleMode then switches which container is visible and resets that list's
 * selection. It relies on the containers and adapters that onCreateView sets up, so it must not
 * run before the view exists.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.ButtonList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syritec.macbook.styleengine.Activities.PreferHeightDelegate
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model.BottomButtonType
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model.EditLayerButtonType
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model.KindOfBottomType
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.StyleTextMode
import com.syritec.macbook.styleengine.Views.Utils.getScreenSizeInPixel

import java.lang.ref.WeakReference

/**
 * A fragment representing a list of Items.
 */
class BottomItemsFragment : Fragment(), PreferHeightDelegate {

    private lateinit var styleButtonContainer: ViewGroup
    private lateinit var layerButtonContainer: ViewGroup

    private var listener: WeakReference<OnListFragmentInteractionListener>? = null
    private lateinit var mainButtonsAdapter: BottomItemsRecyclerViewAdapter
    private lateinit var layerButtonsAdapter: BottomItemsRecyclerViewAdapter

    /**
     * A fixed value from a dimension resource, the same whichever list is showing.
     */
    override val preferHeight: Int
        get() = MyApplication.context.resources.getDimensionPixelSize(R.dimen.bottom_buttons_height)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_bottom_buttons, container, false)
        styleButtonContainer = fragmentView.findViewById(R.id.styleButtonContainer)
        layerButtonContainer = fragmentView.findViewById(R.id.layerButtonContainer)

        // The listener comes from the parent fragment, not the Activity. If the parent does not
        // implement the interface, the adapters receive null and taps go nowhere.
        val parentFragment = parentFragment
        if (parentFragment is OnListFragmentInteractionListener) {
            this.listener = WeakReference(parentFragment)
        }

        // main buttons
        styleButtonContainer.findViewById<ImageButton>(R.id.randomButton).setOnClickListener { listener?.get()?.onRandomButtonClick() }

        context.let {
            val layoutManager = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)

            styleButtonContainer.findViewById<RecyclerView>(R.id.list).apply {
                this.layoutManager = layoutManager

                // The main list gets the screen width minus the random button's width. For
                // example, a 1080 px screen and a 150 px button give 930 px for the buttons.
                val wantedWidth = getScreenSizeInPixel().width.toFloat() - resources.getDimension(R.dimen.random_button_width)
                // The adapter is given the listener object itself, taken from the weak reference
                // at this moment, not the reference.
                mainButtonsAdapter = BottomItemsRecyclerViewAdapter(BottomButtonType.values() as Array<KindOfBottomType>, wantedWidth, listener?.get())
                adapter = mainButtonsAdapter
            }
        }

        // layers buttons
        context.let {
            val layoutManager = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)

            layerButtonContainer.findViewById<RecyclerView>(R.id.list).apply {
                this.layoutManager = layoutManager
                // The layer list is given the full screen width, since no random-button width is
                // subtracted for this container.
                layerButtonsAdapter = BottomItemsRecyclerViewAdapter(EditLayerButtonType.values() as Array<KindOfBottomType>, getScreenSizeInPixel().width.toFloat(), listener?.get())
                adapter = layerButtonsAdapter
            }
        }

        return fragmentView
    }

    /**
     * Main and Layer each hide the other container with GONE and reset their own adapter's
     * selection. Any other mode leaves visibility and selection unchanged.
     */
    fun updateLayoutToStyleMode(mode: StyleTextMode) {
        when (mode) {
            StyleTextMode.Main -> {
                layerButtonContainer.visibility = View.GONE
                styleButtonContainer.visibility = View.VISIBLE
                mainButtonsAdapter.refreshSelectedToInitState()
            }

            StyleTextMode.Layer -> {
                styleButtonContainer.visibility = View.GONE
                layerButtonContainer.visibility = View.VISIBLE
                layerButtonsAdapter.refreshSelectedToInitState()
            }

            else -> {
            }
        }
    }

    /**
     * A parent implementing this receives both list taps and random-button clicks.
     */
    interface OnListFragmentInteractionListener: OnRandomButtonInteraction {
        fun onListFragmentInteraction(item: KindOfBottomType)
    }

    interface OnRandomButtonInteraction {
        fun onRandomButtonClick()
    }

    companion object {

        @JvmStatic
        fun newInstance() = BottomItemsFragment()
    }
}
