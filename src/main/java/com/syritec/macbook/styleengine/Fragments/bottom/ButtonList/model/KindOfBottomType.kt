/*
 * The common type the bottom adapter accepts, which requires only an icon drawable resource.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.ButtonList.model

interface KindOfBottomType {
    val imageRes: Int
}
