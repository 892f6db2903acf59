/*
 * Pairs a style's numeric index with the name the grid shows.
 */
package com.syritec.macbook.styleengine.Activities

data class StyleIndex(val index: Int, val style: String)
