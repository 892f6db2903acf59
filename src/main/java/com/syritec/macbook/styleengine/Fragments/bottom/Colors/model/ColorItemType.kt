/*
 * Kinds of entry a palette list can hold, one per ColorItem.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors.model

enum class ColorItemType {
    SolidColor,
    AnyColor,
    GradientColor,
    TextureColor
}
