/*
 * Converts block alignment names in property-list style data into BlockAlignment values and serves
 * them back through requestAnAlignment, with none as the fallback. setValueForKey renames the
 * alignment aliases to Object or ObjectSequence, refines their values, and hands them to
 * StyleController.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController

import com.dd.plist.NSArray
import com.dd.plist.NSString

class StyleBlockAlignmentController: StyleController() {

    /**
     * Returns none when requestObject gives null or anything other than a BlockAlignment.
     */
    fun requestAnAlignment(): BlockAlignment {
        val alg = requestObject()
        if (alg != null && alg is BlockAlignment) {
            return alg
        }
        return BlockAlignment.none
    }

    private fun getRefineValueFromObjs(obj: Any): Any {

        // A plain Kotlin String is returned unchanged here, and only NSString elements of an array
        // are kept and converted.
        if (obj !is NSString && obj !is NSArray) {
            return obj
        }

        val refinedObjs = mutableListOf<Any>()

        if (obj is NSString) {
            refinedObjs.add(obj)
        } else if (obj is NSArray) {
            refinedObjs.addAll(obj.array)
        }

        val refinedValue = refinedObjs.filterIsInstance<NSString>().map {
            var alignment = BlockAlignment.none
            // Branches are tried in order and the first match wins. Center is checked before the
            // directions, so CenterLeft gives none, and strings matching nothing also give none.
            when {
                it.content.contains("None", true) -> {
                    alignment = BlockAlignment.none
                }
                it.content.contains("Center", true) -> {
                    alignment = BlockAlignment.none
                }
                it.content.contains("left", true) -> {
                    alignment = BlockAlignment.left
                }
                it.content.contains("right", true) -> {
                    alignment = BlockAlignment.right
                }
                it.content.contains("top", true) -> {
                    alignment = BlockAlignment.top
                }
                it.content.contains("bottom", true) -> {
                    alignment = BlockAlignment.bottom
                }
            }
            alignment
        }

        return if (obj is NSArray) {
            refinedValue
        } else {
            if (refinedValue.size > 0) {
                refinedValue.first()
            } else {
                obj
            }
        }
    }

    /**
     * There is no Alignments alias here, so that key reaches the superclass unchanged and its
     * value is not converted.
     */
    override fun setValueForKey(value: Any, key: String) {
        val refinedKey = when(key) {
            "AlignmentArray" -> "ObjectSequence"
            "AlignmentSequence" -> "ObjectSequence"
            "AlignmentSet" -> "ObjectSequence"
            "Alignment" -> "Object"
            "Alg" -> "Object"
            else -> key
        }

        val refinedValue = if (refinedKey == "Object" || refinedKey == "ObjectSequence") {
            getRefineValueFromObjs(value)
        } else {
            value
        }

        super.setValueForKey(refinedValue, refinedKey)
    }
}
