/*
 * Lets a bottom panel be notified when the selected layer changes.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.ButtonList

interface LayerInteraction {
    fun onLayerSelectedChanged()
}
