/*
 * Selects which color a picker edits: a solid fill or one gradient endpoint.
 */
package com.syritec.macbook.styleengine.Views

enum class ColorPickerMode {
    SolidColor,
    GradientStart,
    GradientEnd
}
