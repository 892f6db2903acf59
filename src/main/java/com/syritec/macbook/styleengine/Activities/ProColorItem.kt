/*
 * Wraps an asset image path as an ImageItem whose imageName returns it; LIST holds two fixed
 * texture entries.
 */
package com.syritec.macbook.styleengine.Activities

data class ProColorItem(private val imageDemo: String)
    : ImageItem {
    companion object {
        val LIST = listOf(
                ProColorItem("IAPAssets/Texture Scr 2.png"),
                ProColorItem("IAPAssets/Texture Scr 3.png")
        )
    }

    override val imageName: String
        get() = imageDemo

}
