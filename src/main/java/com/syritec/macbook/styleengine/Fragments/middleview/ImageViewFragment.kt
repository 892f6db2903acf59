/*
 * Hosts a StyleTextImageView in the middle of the screen. onCreateView inflates the layout, finds
 * the mainView container and adds a newly built image view to it. After that, updateResult and
 * updateImage pass a drawing result or a bitmap to that view. onAttach requires the host context
 * to implement OnFragmentInteractionListener and holds it only weakly until onDetach.
 */
package com.syritec.macbook.styleengine.Fragments.middleview

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.StyleTextImageView

import java.lang.ref.WeakReference

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [ImageViewFragment.OnFragmentInteractionListener] interface.
 */
class ImageViewFragment : Fragment() {

    private lateinit var mainView: ViewGroup
    private var listener: WeakReference<OnFragmentInteractionListener>? = null

    /**
     * Set only in setupImageView. Calling updateResult or updateImage before onCreateView has run
     * with a non-null context makes the lateinit access throw.
     */
    lateinit var styleImageView : StyleTextImageView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_image_view, container, false)
        // Must be assigned before setupImageView, which adds the image view to it.
        mainView = view.findViewById(R.id.mainView)

        setupImageView()

        return view
    }

    fun updateResult(res: GroupDrawingStep) {
        styleImageView.displayResult(res)
    }

    fun updateImage(bm: Bitmap) {
        styleImageView.setImageBitmap(bm)
    }

    private fun setupImageView() {
        context?.let {
            styleImageView = StyleTextImageView(it)
            mainView.addView(styleImageView)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = WeakReference(context)
        } else {
            // Attaching to a context that does not implement the interface fails at once.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    interface OnFragmentInteractionListener {
    }
}
