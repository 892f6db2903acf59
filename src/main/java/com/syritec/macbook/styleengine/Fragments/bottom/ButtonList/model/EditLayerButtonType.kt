/*
 * A second set of bottom buttons, each bound to the drawable used as its icon.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model

import com.syritec.macbook.styleengine.R

enum class EditLayerButtonType(override val imageRes: Int) : KindOfBottomType {
    Color(R.drawable.ic_color),
    Rotation(R.drawable.ic_rotation),
    Size(R.drawable.ic_size)
}
