/*
 * Plain enum of generated graphic unit kinds, with no values or behaviour attached.
 */
package com.syritec.macbook.styleengine.DataStructure.DrawingStep

enum class GraphicUnitGeneratedType {
    image,
    header,
    background,
    block,
    text,
    lineSplit,
    footer
}
