package com.syritec.macbook.styleengine.Fragments.bottom.Styles.model

import com.syritec.macbook.styleengine.Activities.ImageItem

/**
 * A style entry: its plist file, its preview image and, for pro styles, the pro preview image.
 */
data class StyleItem(val plistFile: String,
                     val imageResName: String,
                      val proVersionResName:String? = null) :
        ImageItem {
    /**
     * The pro preview path stands in as the image name, so it is null for every style that is not
     * pro.
     */
    override val imageName : String ?
             get() = proVersionResName
}
