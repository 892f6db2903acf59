/*
 * Callbacks the hosting context receives for mode changes, layer selection and double taps.
 */
package com.syritec.macbook.styleengine.Views

interface StyleTextImageViewEventCapture{
    fun hasChangedModeToLayer()
    fun onLayerSelectedChanged()
    fun onDoubleTap()
}
