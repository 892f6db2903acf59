/*
 * Lists the selectable effects, each tied to the icon drawable its list cell shows.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Effects

import com.syritec.macbook.styleengine.R

enum class EffectType (val drawableId:Int){
    None(R.drawable.effect_none),
    Invert(R.drawable.effect_invert)
}
