/*
 * Changes the selected layer's scale with a seek bar and moves its position with four direction
 * buttons, reporting both to the host activity through OnFragmentInteractionListener. onAttach
 * captures the host and its current scale. onCreateView wires the controls and shows that scale,
 * and onLayerSelectedChanged refreshes the bar when the selection changes. A scale drag arrives as
 * began, changed and end calls, while each button press sends one translation offset.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Size

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.syritec.macbook.styleengine.Activities.PreferHeightDelegate
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.LayerInteraction
import com.syritec.macbook.styleengine.MyApplication
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class LayerEdittingSizeFragment : Fragment(), PreferHeightDelegate, LayerInteraction {

    private var listener: WeakReference<OnFragmentInteractionListener>? = null
    private lateinit var seekBarScale: SeekBar
    /**
     * Defaults to 1.0 when the host does not implement the listener. Otherwise onAttach sets it
     * before onCreateView reads it.
     */
    private var initScale: Float = 1.0F
    /**
     * Nudge distance of 3 dp, converted to pixels once when the fragment is constructed.
     */
    private val transStep = getDpToPixel(3.0f)

    override val preferHeight: Int get() {
        return MyApplication.context.resources.getDimensionPixelSize(R.dimen.bottom_standard_height)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_layer_editting_size, container, false)
        seekBarScale = view.findViewById(R.id.seekBarScale)

        seekBarScale.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is read as a percentage, so 150 gives 1.5 and 100 gives 1.0. fromUser
                // is ignored, so progress set by setCurrentScale also ends up here.
                val scale = progress / 100.0f
                listener?.get()?.onLayerScaleChanged(scale)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.get()?.onLayerScaleBegan()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener?.get()?.onLayerScaleEnd()
            }

        })

        setCurrentScale(initScale)

        view.findViewById<ImageButton>(R.id.transUp).setOnClickListener {
            transInDirection(TranslateDirection.UP)
        }

        view.findViewById<ImageButton>(R.id.transDown).setOnClickListener {
            transInDirection(TranslateDirection.DOWN)
        }

        view.findViewById<ImageButton>(R.id.transLeft).setOnClickListener {
            transInDirection(TranslateDirection.LEFT)
        }

        view.findViewById<ImageButton>(R.id.transRight).setOnClickListener {
            transInDirection(TranslateDirection.RIGHT)
        }

        return view
    }

    private fun transInDirection(dir: TranslateDirection) {
        // Starts from CGPoint.zero and moves one transStep along a single axis. UP and LEFT
        // subtract, DOWN and RIGHT add, so y is treated as increasing downward.
        val trans = CGPoint.zero
        
        when(dir) {
            TranslateDirection.UP -> {
                trans.y -= transStep
            }
            TranslateDirection.DOWN -> {
                trans.y += transStep
            }
            TranslateDirection.RIGHT -> {
                trans.x += transStep
            }
            TranslateDirection.LEFT -> {
                trans.x -= transStep
            }
        }

        listener?.get()?.onLayerTranslate(trans)
    }

    fun setCurrentScale(scale: Float) {
        // Reverses the mapping in onProgressChanged, so 1.25 becomes progress 125. It needs
        // seekBarScale, so it only works after onCreateView.
        seekBarScale.progress = (scale * 100).roundToInt()
    }

    override fun onLayerSelectedChanged() {
        listener?.get()?.let {
            setCurrentScale(it.getCurrentLayerScale())
        }
    }

    interface OnFragmentInteractionListener {
        fun onLayerScaleChanged(value: Float)
        fun onLayerScaleBegan()
        fun onLayerScaleEnd()
        fun onLayerTranslate(trans: CGPoint)
        fun getCurrentLayerScale(): Float
    }

    companion object {
        @JvmStatic
        fun newInstance(): LayerEdittingSizeFragment {
            return LayerEdittingSizeFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onDetach clears this reference, after which drags and button presses reach no host.
        if (context is OnFragmentInteractionListener) {
            initScale = context.getCurrentLayerScale()
            listener = WeakReference(context)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    enum class TranslateDirection {
        UP, DOWN, LEFT, RIGHT
    }
}
