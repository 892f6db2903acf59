/*
 * Shows the top bar and forwards its share, done, change-background and crop clicks to the
 * attached context through OnFragmentInteractionListener. The listener is held through a weak
 * reference that onAttach sets and onDetach clears, so a click with no live listener does nothing.
 * updateStyleTextState asks that listener for the current StyleTextMode and swaps which buttons
 * are visible. It must run only after onCreateView has bound the buttons.
 */
package com.syritec.macbook.styleengine.Fragments.topview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.fragment.app.Fragment

import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.StyleTextMode

import java.lang.ref.WeakReference

/**
 * A simple [Fragment] subclass.
 * Button clicks are forwarded to the attached context when it implements
 * [TopBarFragment.OnFragmentInteractionListener].
 */
class TopBarFragment : Fragment() {

    /**
     * Stays null when the host context does not implement the interface, because onAttach does not
     * throw in that case.
     */
    private var listener: WeakReference<OnFragmentInteractionListener>? = null

    private lateinit var shareButton: ImageButton
    private lateinit var imageButton: ImageButton
    private lateinit var cropButton: ImageButton
    private lateinit var doneButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_topbar, container, false)

        shareButton = view.findViewById(R.id.shareButton)
        shareButton.setOnClickListener {
            listener?.get()?.onSharedButtonClicked()
        }

        doneButton = view.findViewById(R.id.doneButton)
        doneButton.setOnClickListener {
            listener?.get()?.onDoneButtonClicked()
        }

        imageButton = view.findViewById(R.id.changeBackgroundButton)
        imageButton.setOnClickListener {
            listener?.get()?.onChangeBackgroundButtonClicked()
        }

        cropButton = view.findViewById(R.id.cropBackgroundButton)
        cropButton.setOnClickListener {
            listener?.get()?.onCropBackgroundButtonClicked()
        }

        // The crop button starts hidden, and updateStyleTextState never changes its visibility.
        cropButton.visibility = View.GONE

        return view
    }

    /**
     * Example: in Layer mode only the done button shows, and share and change-background are
     * hidden. Main mode reverses this.
     */
    fun updateStyleTextState() {

        val mode = listener?.get()?.currentStyleTextMode
        // With no listener the mode is null, so the else branch leaves every button as it was.
        when(mode) {
            StyleTextMode.Main -> {
                doneButton.visibility = View.GONE
                shareButton.visibility = View.VISIBLE
                imageButton.visibility = View.VISIBLE
            }
            StyleTextMode.Layer -> {
                doneButton.visibility = View.VISIBLE
                shareButton.visibility = View.GONE
                imageButton.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = WeakReference(context)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Receives the top bar's button clicks and supplies the current style text mode.
     */
    interface OnFragmentInteractionListener {
        fun onSharedButtonClicked()
        fun onChangeBackgroundButtonClicked()
        fun onCropBackgroundButtonClicked()
        fun onDoneButtonClicked()

        /**
         * Read on each updateStyleTextState call, so the host decides which set of buttons the bar
         * shows.
         */
        val currentStyleTextMode : StyleTextMode

    }
}
