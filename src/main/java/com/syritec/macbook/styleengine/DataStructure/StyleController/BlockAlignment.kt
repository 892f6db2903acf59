/*
 * Lists the block alignments that StyleBlockAlignmentController can produce from style strings.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController

enum class BlockAlignment {
    none,
    left,
    right,
    top,
    bottom
}
