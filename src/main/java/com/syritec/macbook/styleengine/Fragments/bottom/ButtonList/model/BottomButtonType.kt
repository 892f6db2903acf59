/*
 * Buttons of one bottom bar, each carrying the drawable resource that the adapter shows as its
 * icon.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model

import com.syritec.macbook.styleengine.R

enum class BottomButtonType(override val imageRes: Int) : KindOfBottomType {
    Style(R.drawable.ic_style),
    Color(R.drawable.ic_color),
    Effect(R.drawable.ic_text_effect),
    Rotate3D(R.drawable.ic_3d),
    TintColor(R.drawable.ic_tint)
}
