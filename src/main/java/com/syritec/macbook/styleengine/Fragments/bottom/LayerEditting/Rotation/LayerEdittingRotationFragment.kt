/*
 * Shows a seek bar for rotating the selected layer and passes drag start, progress and drag end to
 * the host activity through OnFragmentInteractionListener. onAttach captures the host and reads
 * its starting rotation, and onCreateView then shows that rotation on the seek bar.
 * onLayerSelectedChanged reads the rotation again when the selection changes. Every callback goes
 * through a weak reference, so calls are skipped once the host is gone or the fragment is
 * detached.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Rotation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.syritec.macbook.styleengine.Activities.PreferHeightDelegate
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.LayerInteraction
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class LayerEdittingRotationFragment : Fragment(), PreferHeightDelegate, LayerInteraction {

    /**
     * Set in onAttach, which runs before onCreateView applies it. It stays 0 when the host does
     * not implement the listener.
     */
    private var initRotate: Float = 0F

    /**
     * Null until onAttach and again after onDetach. Each call goes through get(), so a cleared
     * reference turns the call into a no-op.
     */
    private var listener: WeakReference<OnFragmentInteractionListener>? = null
    private lateinit var seekBarRotate: SeekBar

    override val preferHeight: Int get() {
        return MyApplication.context.resources.getDimensionPixelSize(R.dimen.bottom_standard_height)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_layer_editting_rotation, container, false)

        seekBarRotate = view.findViewById(R.id.seekBarRotate)

        seekBarRotate.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Centres progress on 50 and divides by 100, so progress 75 gives (75 - 50) / 100
                // = 0.25. fromUser is not checked, so progress set by setCurrentRotate is
                // forwarded here too.
                val rotate = (progress - 50.0f) / 100
                listener?.get()?.onLayerRotateChanged(rotate)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.get()?.onLayerRotateBegan()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener?.get()?.onLayerRotateEnd()
            }
        })

        setCurrentRotate(initRotate)
        return view
    }

    override fun onLayerSelectedChanged() {
        listener?.get()?.let {
            // seekBarRotate is only assigned in onCreateView, so this needs the view to exist
            // already.
            setCurrentRotate(it.getCurrentRotate())
        }
    }

    // Maps a rotation in [-180, 180] to seek bar progress in [0, 100]
    private fun setCurrentRotate(rotate: Float) {
        // For example, 90 gives (90 + 180) / 360 * 100 = 75 after rounding to the nearest integer.
        seekBarRotate.progress = ((rotate + 180) / 360 * 100).roundToInt()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a context that implements the interface becomes the host. Any other context leaves
        // listener null.
        if (context is OnFragmentInteractionListener) {
            initRotate = context.getCurrentRotate()
            listener = WeakReference(context)

        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onLayerRotateBegan()
        fun onLayerRotateChanged(value: Float)
        fun onLayerRotateEnd()
        fun getCurrentRotate(): Float

    }

    companion object {
        @JvmStatic
        fun newInstance(): LayerEdittingRotationFragment {
            return LayerEdittingRotationFragment()
        }
    }
}
