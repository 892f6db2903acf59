/*
 * Names where a graphic sits in its frame. The constant order indexes the DxImgShift and
 * DyImgShift tables.
 */
package com.syritec.macbook.styleengine.DataStructure.GraphicsObject

enum class GraphicUnitAlignment {
    center,

    topLeft,

    topCenter,

    topRight,

    centerRight,

    bottomRight,

    bottomCenter,

    bottomLeft,

    centerLeft,

    fitWidthStrectHeight,

    fitHeightStrectWidth,

    fullFill
}
