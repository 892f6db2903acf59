/*
 * Shape kinds that ShapeUnit parses, matching decapitalized style names.
 */
package com.syritec.macbook.styleengine.DataStructure.GraphicsObject

enum class ShapeUnitType {
    rect,
    eclipse,
    vertical2LineAndDot,
    rectAnd3Dots,
    cross,
    curveText,
    borderRect,
}
