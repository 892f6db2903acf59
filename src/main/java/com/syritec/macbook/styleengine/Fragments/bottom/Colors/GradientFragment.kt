/*
 * Shows a gradient preview and a seek bar, and reports the seek bar's position to the host
 * activity as a gradient direction. onAttach keeps a weak reference to the host only if it
 * implements OnFragmentInteractionListener. That interface also supplies the preview's start and
 * end colours when the view is created. The colours are read only once, at that point; later
 * direction changes go from the seek bar straight to the host.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.GradientInterpolateView
import com.syritec.macbook.styleengine.R
import java.lang.ref.WeakReference

class GradientFragment : Fragment() {
    private var listener: WeakReference<OnFragmentInteractionListener>? = null
    private lateinit var rotationSeekBar : SeekBar
    private lateinit var gradientView : GradientInterpolateView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gradient, container, false)
        gradientView = view.findViewById(R.id.gradientInterpolateView)
        // This is skipped when the host does not implement the interface, so the preview's colours
        // are not set here.
        listener?.get()?.let {
            gradientView.startColor = it.gradientStartColor
            gradientView.endColor = it.gradientEndColor
        }
        rotationSeekBar = view.findViewById(R.id.gradientDirectionSeekBar)
        rotationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so changes made in code are reported as well as user drags;
            // a progress of 50 is sent as 0.5.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                listener?.get()?.onGradientDirectionChanged( progress / 100.0f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) { }

            override fun onStopTrackingTouch(seekBar: SeekBar?) { }
        })
        return view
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

    interface OnFragmentInteractionListener : GradientInterpolateView.GradientInterpolationDelegate {
        fun onGradientDirectionChanged(value: Float)
        val gradientStartColor : Int
        val gradientEndColor : Int
    }

    companion object {
        @JvmStatic
        fun newInstance() =
                GradientFragment().apply { }
    }
}
