/*
 * Hosts a hue/saturation selector and a brightness slider, and reports the combined HSV colour to
 * the attached activity. onAttach keeps a weak reference to the host, but only when the host
 * implements OnFragmentInteractionListener. onCreateView then registers this fragment as the
 * delegate of both views and seeds them from the host's initial colour. When the selector changes,
 * the fragment sends hue and saturation with the slider's current progress, then passes the new
 * hue and saturation to the slider. When the slider changes, it sends its value with the
 * selector's current hue and saturation.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.ColorSelector
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.GradientSlider
import com.syritec.macbook.styleengine.R
import java.lang.ref.WeakReference

class ColorPickerFragment : Fragment(), ColorSelector.ColorSelectorDelegate, GradientSlider.GradientSliderDelegate {
    private var listener: WeakReference<OnFragmentInteractionListener>? = null
    private lateinit var colorSelector : ColorSelector
    private lateinit var brightnessSeekBar: GradientSlider

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_color_picker, container, false)
        colorSelector = view.findViewById(R.id.colorSelector)
        colorSelector.listener = WeakReference(this)
        brightnessSeekBar = view.findViewById(R.id.gradientSeekBar)
        brightnessSeekBar.listener = WeakReference(this)
        // The fragment lifecycle runs onAttach before onCreateView, so the host is already known
        // here; if the host does not implement the interface, neither view is seeded.
        val intColor = this.listener?.get()?.getInitColor()
        intColor?.let {
            val hsvColor = FloatArray(3)
            // colorToHSV fills in hue (0 to 360), saturation and value (each 0 to 1); for example,
            // Color.RED gives 0, 1, 1.
            Color.colorToHSV(it, hsvColor)
            brightnessSeekBar.setColors(hsvColor[0], hsvColor[1], hsvColor[2])
            colorSelector.setColor(hsvColor[0], hsvColor[1])
        }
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

    interface OnFragmentInteractionListener {
        fun colorDidChangedTo(hue: Float, saturation: Float, brightness: Float)
        fun getInitColor() : Int
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ColorPickerFragment().apply { }
    }

    override fun colorDidChanged(hue: Float, saturation: Float) {
        listener?.get()?.colorDidChangedTo(colorSelector.currentHue, colorSelector.currentSaturation, brightnessSeekBar.progress)
        brightnessSeekBar.setColors(colorSelector.currentHue, colorSelector.currentSaturation)
    }

    override fun onSliderChanged(progress: Float) {
        listener?.get()?.colorDidChangedTo( colorSelector.currentHue, colorSelector.currentSaturation, progress)
    }
}
