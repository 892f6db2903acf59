/*
 * Hosts a horizontal list of color swatches plus an alpha slider. onAttach requires the host
 * context to implement OnListFragmentInteractionListener and keeps only a weak reference to it.
 * onCreateView builds the ColorItems for colorStyle, hands the listener to the list adapter, and
 * seeds the slider from the listener's alpha, scaled from 0..1 to 0..100 (or 100 without a
 * listener). Slider changes go back to the listener as a 0..1 float, and onLayerSelectedChanged
 * pulls the current alpha again. colorStyle must be set before the view is created, because it
 * decides both the swatch set and preferHeight.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syritec.macbook.styleengine.Activities.PreferHeightDelegate
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.LayerInteraction
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItems
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.R

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [ColorItemFragment.OnListFragmentInteractionListener] interface.
 */
class ColorItemFragment : Fragment(), PreferHeightDelegate, LayerInteraction {

    /**
     * Read when the view is created and each time preferHeight is asked for, so changing it later
     * alters the height but not the already-built list.
     */
    var colorStyle: ColorStyle = ColorStyle.Full

    /**
     * Full maps to bottom_color_height; SingleSolid maps to bottom_layer_color_height.
     */
    override val preferHeight: Int get() {
        return MyApplication.context.resources
            .getDimensionPixelSize(if (colorStyle == ColorStyle.Full) R.dimen.bottom_color_height else R.dimen.bottom_layer_color_height)
    }

    private lateinit var alphaSeekBar: SeekBar
    private lateinit var alphaTextView: TextView

    /**
     * Null before onAttach and after onDetach, and the referent may also be gone, so every use
     * goes through null-safe calls.
     */
    private var listener: WeakReference<OnListFragmentInteractionListener>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_color, container, false)

        val colorItems = ColorItems(colorStyle)

        // Set the adapter
        with(view.findViewById(R.id.list) as RecyclerView) {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The adapter receives the listener object resolved at this moment, not the weak
            // reference.
            adapter = MyColorItemRecyclerViewAdapter(colorItems.ITEMS, listener?.get())
        }
        alphaSeekBar = view.findViewById(R.id.alphaSeekBar)
        alphaTextView = view.findViewById(R.id.alphaTextView)
        // For example, an alpha of 0.456 gives 45.6, which rounds to 46; with no listener, the
        // slider starts at 100.
        val alphaValue = listener?.get()?.getCurrentAlphaValue()?.let {
            (it * 100).roundToInt()
        } ?: 100

        // Set before the change listener is attached, so this initial value is not reported back
        // to the listener.
        alphaSeekBar.progress = alphaValue

        alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                alphaTextView.text = progress.toString() + "%"
                // Scales the percentage back to a fraction; for example, progress 46 sends 0.46.
                listener?.get()?.onColorAlphaChanged(progress / 100f)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Needed because the initial progress was applied before onProgressChanged could update
        // the label.
        alphaTextView.text = alphaSeekBar.progress.toString() + "%"
        return view
    }

    override fun onLayerSelectedChanged() {
        listener?.get()?.getCurrentAlphaValue()?.let{
            // If this changes the progress, onProgressChanged fires, which updates the label and
            // also sends the value back through onColorAlphaChanged.
            alphaSeekBar.progress = (it * 100).roundToInt()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the callback interface; otherwise attaching fails with a
        // RuntimeException.
        if (context is OnListFragmentInteractionListener) {
            listener = WeakReference(context)
        } else {
            throw RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): ColorItemFragment {
            return ColorItemFragment()
        }
    }

    interface OnListFragmentInteractionListener {
        fun onColorChanged(item: ColorItems.ColorItem)
        fun onColorAlphaChanged(value: Float)
        fun getCurrentAlphaValue(): Float
    }

    enum class ColorStyle {
        Full,
        SingleSolid
    }
}
