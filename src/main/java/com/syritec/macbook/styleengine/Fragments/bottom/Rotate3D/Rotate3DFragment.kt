/*
 * Bottom-panel fragment whose two sliders drive a 3D rotation in the host activity. Slider
 * progress (0–100) is divided by 100, so the host receives values from 0.0 to 1.0, with 0.5 as the
 * centred starting point. Touch start and stop wrap each drag in began and end calls. The reset
 * button notifies the host and moves both sliders back to 50. The host is held through a weak
 * reference that is set on attach and cleared on detach.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Rotate3D

import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 * Use the [Rotate3DFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class Rotate3DFragment : androidx.fragment.app.Fragment(), android.widget.SeekBar.OnSeekBarChangeListener, com.syritec.macbook.styleengine.Activities.PreferHeightDelegate {

    /**
     * Read from the application resources on every access, in pixels.
     */
    override val preferHeight: Int
        get() = com.syritec.macbook.styleengine.MyApplication.context.resources.getDimensionPixelSize(com.syritec.macbook.styleengine.R.dimen.bottom_3d_height)

    private lateinit var hSlider: android.widget.SeekBar
    private lateinit var vSlider: android.widget.SeekBar

    /**
     * Stays null if the host does not implement the interface, so every callback below becomes a
     * no-op.
     */
    private var listener: java.lang.ref.WeakReference<Rotate3DFragment.OnFragmentInteractionListener>? = null

    interface OnFragmentInteractionListener {
        fun rotate3DHorizontal(progress: Float)

        fun rotate3DVertical(progress: Float)
        fun rotate3DBegan()
        fun rotate3DEnd()
        fun rotate3DReset()
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
            savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(com.syritec.macbook.styleengine.R.layout.fragment_rotate3d, container, false)

        // Setting progress to 50 here also fires onProgressChanged if the value changed, so the
        // host gets 0.5 for each axis after its reset call.
        view.findViewById<android.widget.ImageButton>(com.syritec.macbook.styleengine.R.id.rotate3DReset).setOnClickListener {
            listener?.get()?.rotate3DReset()
            hSlider.progress = 50
            vSlider.progress = 50
        }

        // Progress is set before the listener is attached, so creating the view sends no rotation
        // callbacks.
        hSlider = view.findViewById<android.widget.SeekBar>(com.syritec.macbook.styleengine.R.id.horizontalRotate3D).apply {
            progress = 50
            setOnSeekBarChangeListener(this@Rotate3DFragment)
        }

        vSlider = view.findViewById<android.widget.SeekBar>(com.syritec.macbook.styleengine.R.id.verticalRotate3D).apply {
            progress = 50
            setOnSeekBarChangeListener(this@Rotate3DFragment)
        }

        return view
    }

    /**
     * fromUser is not checked, so programmatic changes such as reset are forwarded too. Any bar
     * other than hSlider counts as vertical. Example: progress 75 becomes 0.75.
     */
    override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == hSlider) {
            listener?.get()?.rotate3DHorizontal((progress / 100.0f))
        } else {
            listener?.get()?.rotate3DVertical((progress / 100.0f))
        }
    }

    override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
        listener?.get()?.rotate3DBegan()
    }

    override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
        listener?.get()?.rotate3DEnd()
    }

    /**
     * The host is only adopted if it implements the interface; otherwise no error is raised.
     */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (context is Rotate3DFragment.OnFragmentInteractionListener) {
            listener = java.lang.ref.WeakReference(context)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance() = Rotate3DFragment()
    }
}
