/*
 * Lists the alignment modes a text style can name, including random.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController

enum class TextStyleAlignment {
    left,right,center,justify,tuningJustify,resizeJustify,leftToRight,rightToLeft,random,resizeJustifyOnVertical
}
