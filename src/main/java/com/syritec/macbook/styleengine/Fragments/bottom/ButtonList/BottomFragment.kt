/*
 * Hosts a strip of buttons in one container and shows the detail panel for the tapped button in a
 * second container. The strip is a BottomItemsFragment added in onViewCreated. It reports taps
 * back through onListFragmentInteraction, which swaps in the matching panel, or clears the
 * selection when the same button is tapped again. Each panel is built on first use and then
 * cached, so every button keeps reusing one instance. The host Activity, if it implements
 * BottomFragmentInteractionListener, is held weakly from onAttach until onDetach and is told about
 * every panel change and random-button tap.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.ButtonList

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.syritec.macbook.styleengine.Activities.PreferHeightDelegate
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model.BottomButtonType
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model.EditLayerButtonType
import com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model.KindOfBottomType
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorItemFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorItemFragment.ColorStyle
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectItemFragment
import com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Rotation.LayerEdittingRotationFragment
import com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Size.LayerEdittingSizeFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Rotate3D.Rotate3DFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.fragments.StyleItemFragment
import com.syritec.macbook.styleengine.R
import com.syritec.macbook.styleengine.Views.StyleTextMode

import java.lang.ref.WeakReference

class BottomFragment : Fragment(), BottomItemsFragment.OnListFragmentInteractionListener, PreferHeightDelegate {

    lateinit var bottomItemFragment: BottomItemsFragment

    private var styleFragment: StyleItemFragment? = null
    private var effectFragment: EffectItemFragment? = null
    private var colorFragment: ColorItemFragment? = null
    private var tintColorFragment: ColorItemFragment? = null
    private var rotate3DFragment: Rotate3DFragment? = null

    private var layerEditColorFragment: ColorItemFragment? = null
    private var layerEditSizeFragment: LayerEdittingSizeFragment? = null
    private var layerEditRotationFragment: LayerEdittingRotationFragment? = null

    private var currentFragment: Fragment? = null

    /**
     * Adds the strip's height to the current panel's height when that panel implements
     * PreferHeightDelegate. For example, a 120 px strip with a 300 px panel gives 420, and with no
     * panel it gives 120. This reads bottomItemFragment, so it throws if called before
     * onViewCreated has assigned it.
     */
    override val preferHeight: Int
        get() {
            var sum = bottomItemFragment.preferHeight
            (currentFragment as? PreferHeightDelegate)?.let {
                sum += it.preferHeight
            }
            return sum
        }

    /**
     * The null check matters: before the tint panel exists, both values are null, and without it
     * this would report true.
     */
    val isTintColorSelected: Boolean
        get() = currentFragment != null && currentFragment == tintColorFragment

    /**
     * Set only in onAttach when the host context implements the interface. While it is null, all
     * notifications below are dropped.
     */
    private var listener: WeakReference<BottomFragmentInteractionListener>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new strip is created every time the view is created, and replace drops any strip left
        // in the container.
        bottomItemFragment = BottomItemsFragment.newInstance()

        childFragmentManager.beginTransaction()
                .replace(R.id.buttonItemsContainer, bottomItemFragment)
                .commit()
    }

    fun onLayerSelectedChanged() {
        // Only layer-editing panels that have already been created and implement LayerInteraction
        // are told about the change. Null entries fail the safe cast and are skipped.
        val arr = arrayOf(layerEditColorFragment, layerEditRotationFragment, layerEditSizeFragment)
        arr.forEach { (it as? LayerInteraction)?.onLayerSelectedChanged() }
    }

    fun updateLayoutToStyleMode(mode: StyleTextMode) {
        bottomItemFragment.updateLayoutToStyleMode(mode)
        // Clears the selection and reports no panel to the host. The detail container itself is
        // not touched by any transaction here.
        currentFragment = null
        listener?.get()?.onBottomFragmentChanged(null)
    }

    override fun onListFragmentInteraction(item: KindOfBottomType) {
        // Resolves the tapped kind to its cached panel. Any kind not listed yields null, and the
        // tap then has no effect.
        val fragment = when (item) {
            BottomButtonType.Style -> getStyleFragment()
            BottomButtonType.Color -> getColorFragment()
            BottomButtonType.Effect -> getEffectFragment()
            BottomButtonType.Rotate3D -> getRotate3DFragment()
            BottomButtonType.TintColor -> getTintColorFragment()
            EditLayerButtonType.Color -> getEditingLayerColorFragment()
            EditLayerButtonType.Rotation -> getEditingLayerRotationFragment()
            EditLayerButtonType.Size -> getEditingLayerSizeFragment()
            else -> null
        }

        if (fragment != null) {
            // Identity comparison makes this a toggle. A different panel replaces the container
            // with the slide animation and is reported to the host. Tapping the current one again
            // only sets currentFragment to null and reports null, without a fragment transaction.
            if (fragment !== currentFragment) {
                childFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top)
                        .replace(R.id.detailsContainer, fragment)
                        .commit()
                currentFragment = fragment
                listener?.get()?.onBottomFragmentChanged(currentFragment)
            } else {
                currentFragment = null
                listener?.get()?.onBottomFragmentChanged(null)
            }
        }
    }

    override fun onRandomButtonClick() {
        listener?.get()?.onRandomButtonClick()
    }

    /**
     * Each getter creates its panel once and then returns the same instance, so a panel keeps its
     * state when the user switches away and back.
     */
    private fun getStyleFragment(): StyleItemFragment {
        if (styleFragment == null) {
            styleFragment = StyleItemFragment.newInstance()
        }
        return styleFragment!!
    }

    private fun getColorFragment(): ColorItemFragment {
        if (colorFragment == null) {
            colorFragment = ColorItemFragment.newInstance()
        }
        return colorFragment!!
    }

    private fun getTintColorFragment(): ColorItemFragment {
        if (tintColorFragment == null) {
            // The tint panel is a separate ColorItemFragment set to SingleSolid. Keeping it apart
            // from colorFragment is what lets isTintColorSelected tell the two apart by identity.
            tintColorFragment = ColorItemFragment.newInstance().also { it.colorStyle = ColorStyle.SingleSolid }
        }
        return tintColorFragment!!
    }

    private fun getEffectFragment(): EffectItemFragment {
        if (effectFragment == null) {
            effectFragment = EffectItemFragment.newInstance()
        }
        return effectFragment!!
    }

    private fun getRotate3DFragment(): Rotate3DFragment {
        if (rotate3DFragment == null) {
            rotate3DFragment = Rotate3DFragment.newInstance()
        }
        return rotate3DFragment!!
    }

    private fun getEditingLayerColorFragment(): ColorItemFragment {
        if (layerEditColorFragment == null) {
            // Layer color editing also uses its own SingleSolid ColorItemFragment, distinct from
            // both the main color and the tint panels.
            layerEditColorFragment = ColorItemFragment.newInstance().also { it.colorStyle = ColorStyle.SingleSolid }
        }
        return layerEditColorFragment!!
    }

    private fun getEditingLayerRotationFragment(): LayerEdittingRotationFragment {
        if (layerEditRotationFragment == null) {
            layerEditRotationFragment = LayerEdittingRotationFragment.newInstance()
        }
        return layerEditRotationFragment!!
    }

    private fun getEditingLayerSizeFragment(): LayerEdittingSizeFragment {
        if (layerEditSizeFragment == null) {
            layerEditSizeFragment = LayerEdittingSizeFragment.newInstance()
        }
        return layerEditSizeFragment!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BottomFragmentInteractionListener) {
            this.listener = WeakReference(context)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference means no callbacks reach the host after detach.
        listener = null
    }

    /**
     * Extends OnRandomButtonInteraction so the same host receives both panel changes and the
     * random-button clicks forwarded by onRandomButtonClick.
     */
    interface BottomFragmentInteractionListener: BottomItemsFragment.OnRandomButtonInteraction {
        fun onBottomFragmentChanged(currentFragment: Fragment?)
    }
}
