/*
 * Holds four mutable Float values, compared and copied by value as a data class.
 */
package com.syritec.macbook.styleengine.DataStructure

data class Vertex(
    var l: Float,
    var r: Float,
    var t: Float,
    var b: Float
)
