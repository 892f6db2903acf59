/*
 * Builds lookup tables indexed by GraphicUnitAlignment ordinal: a horizontal and a vertical unit
 * shift of -1, 0 or 1, and the alignment opposite through the center. InitDxDyInv must run before
 * the tables are read. Until then, both shift arrays are all zeros and InvAlgMap maps each
 * alignment to itself. Any alignment that is not listed keeps those defaults even after the call.
 */
package com.syritec.macbook.styleengine.StyleEngine

import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.GraphicUnitAlignment

/**
 * Set on the first call to InitDxDyInv, so every later call returns at once.
 */
var InitedDxDyInv = false

val DxImgShift = IntArray(GraphicUnitAlignment.values().size)
val DyImgShift = IntArray(GraphicUnitAlignment.values().size)
val InvAlgMap = Array(GraphicUnitAlignment.values().size) { GraphicUnitAlignment.values()[it] }

fun InitDxDyInv() {
    if (InitedDxDyInv)
        return

    InitedDxDyInv = true

    // Negative x means left and positive x means right, while negative y means top and positive y
    // means bottom, so topRight gives (1, -1).
    DxImgShift[GraphicUnitAlignment.center.ordinal] = 0
    DyImgShift[GraphicUnitAlignment.center.ordinal] = 0
    DxImgShift[GraphicUnitAlignment.topLeft.ordinal] = -1
    DyImgShift[GraphicUnitAlignment.topLeft.ordinal] = -1
    DxImgShift[GraphicUnitAlignment.topCenter.ordinal] = 0
    DyImgShift[GraphicUnitAlignment.topCenter.ordinal] = -1
    DxImgShift[GraphicUnitAlignment.topRight.ordinal] = 1
    DyImgShift[GraphicUnitAlignment.topRight.ordinal] = -1
    DxImgShift[GraphicUnitAlignment.centerRight.ordinal] = 1
    DyImgShift[GraphicUnitAlignment.centerRight.ordinal] = 0
    DxImgShift[GraphicUnitAlignment.bottomRight.ordinal] = 1
    DyImgShift[GraphicUnitAlignment.bottomRight.ordinal] = 1
    DxImgShift[GraphicUnitAlignment.bottomCenter.ordinal] = 0
    DyImgShift[GraphicUnitAlignment.bottomCenter.ordinal] = 1
    DxImgShift[GraphicUnitAlignment.bottomLeft.ordinal] = -1
    DyImgShift[GraphicUnitAlignment.bottomLeft.ordinal] = 1
    DxImgShift[GraphicUnitAlignment.centerLeft.ordinal] = -1
    DyImgShift[GraphicUnitAlignment.centerLeft.ordinal] = 0
    // fullFill gets no shift, the same as center.
    DxImgShift[GraphicUnitAlignment.fullFill.ordinal] = 0
    DyImgShift[GraphicUnitAlignment.fullFill.ordinal] = 0

    // Each alignment maps to its reflection through the center, for example topLeft to bottomRight
    // and centerLeft to centerRight, while center and fullFill map to themselves.
    InvAlgMap[GraphicUnitAlignment.center.ordinal] = GraphicUnitAlignment.center
    InvAlgMap[GraphicUnitAlignment.topLeft.ordinal] = GraphicUnitAlignment.bottomRight
    InvAlgMap[GraphicUnitAlignment.topCenter.ordinal] = GraphicUnitAlignment.bottomCenter
    InvAlgMap[GraphicUnitAlignment.topRight.ordinal] = GraphicUnitAlignment.bottomLeft
    InvAlgMap[GraphicUnitAlignment.centerRight.ordinal] = GraphicUnitAlignment.centerLeft
    InvAlgMap[GraphicUnitAlignment.bottomRight.ordinal] = GraphicUnitAlignment.topLeft
    InvAlgMap[GraphicUnitAlignment.bottomCenter.ordinal] = GraphicUnitAlignment.topCenter
    InvAlgMap[GraphicUnitAlignment.bottomLeft.ordinal] = GraphicUnitAlignment.topRight
    InvAlgMap[GraphicUnitAlignment.centerLeft.ordinal] = GraphicUnitAlignment.centerRight
    InvAlgMap[GraphicUnitAlignment.fullFill.ordinal] = GraphicUnitAlignment.fullFill
}
