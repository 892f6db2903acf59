/*
 * Turns alignment entries from property-list style data into TextStyleAlignment values for the
 * StyleController machinery. setValueForKey maps the alignment key aliases onto Object or
 * ObjectSequence, converts their strings or string arrays into enum values, and passes the result
 * to the superclass. requestAnAlignment reads a value back through requestObject.
 * setupAsRandomTypeOfAlignment fills the controller in code instead of from style data.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController

import com.dd.plist.NSArray
import com.dd.plist.NSString

class StyleAlignmentController: StyleController() {

    /**
     * A String or NSString becomes a single alignment, and an NSArray becomes a list with one
     * alignment per string element, its other elements dropped; any other value is returned
     * unchanged.
     */
    private fun getRefineValueFromObjs(obj: Any): Any {

        if (obj !is NSString && obj !is String && obj !is NSArray) {
            return obj
        }

        val refinedObjs = mutableListOf<Any>()

        if (obj is NSString) {
            refinedObjs.add(obj)
        }

        if (obj is String) {
            refinedObjs.add(obj)
        }

        if (obj is NSArray) {
            refinedObjs.addAll(obj.array)
        }

        // Longer names are checked before the shorter names they contain
        val refinedValue = refinedObjs.filter { it is NSString || it is String }.map {
            // Strings that match no name fall back to random. Example: ResizeJustifyOneVertical
            // also contains ResizeJustify and Justify, but the first matching branch wins, giving
            // resizeJustifyOnVertical.
            var alignment = TextStyleAlignment.random
            when {
                it.toString().contains("lefttoright", true) -> {
                    alignment = TextStyleAlignment.leftToRight
                }
                // The match ignores case, so any string containing the letters ltr in a row maps
                // to leftToRight unless it already matched lefttoright.
                it.toString().contains("LTR", true) -> {
                    alignment = TextStyleAlignment.leftToRight
                }
                it.toString().contains("RightToLeft", true) -> {
                    alignment = TextStyleAlignment.rightToLeft
                }
                it.toString().contains("RTL", true) -> {
                    alignment = TextStyleAlignment.rightToLeft
                }
                it.toString().contains("ResizeJustifyOneVertical", true) -> {
                    alignment = TextStyleAlignment.resizeJustifyOnVertical
                }
                it.toString().contains("ResizeJustify", true) -> {
                    alignment = TextStyleAlignment.resizeJustify
                }
                it.toString().contains("TuningJustify", true) -> {
                    alignment = TextStyleAlignment.tuningJustify
                }
                it.toString().contains("Justify", true) -> {
                    alignment = TextStyleAlignment.justify
                }
                it.toString().contains("Right", true) -> {
                    alignment = TextStyleAlignment.right
                }
                it.toString().contains("Left", true) -> {
                    alignment = TextStyleAlignment.left
                }
                it.toString().contains("Center", true) -> {
                    alignment = TextStyleAlignment.center
                }
                it.toString().contains("Random", true) -> {
                    alignment = TextStyleAlignment.random
                }
            }
            alignment
        }

        // An array input always yields a list, possibly empty, so ObjectSequence receives a list
        // even when no element is a string.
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
     * Only keys that resolve to Object or ObjectSequence have their value converted; every other
     * key and value reach the superclass as given.
     */
    override fun setValueForKey(value: Any, key: String) {
        val refinedKey = when(key) {
            "AlignmentArray" -> "ObjectSequence"
            "AlignmentSequence" -> "ObjectSequence"
            "AlignmentSet" -> "ObjectSequence"
            "Alignment" -> "Object"
            "Alg" -> "Object"
            "Alignments" -> "ObjectSequence"
            else -> key
        }

        val refinedValue = if (refinedKey == "Object" || refinedKey == "ObjectSequence") {
            getRefineValueFromObjs(value)
        } else {
            value
        }

        super.setValueForKey(refinedValue, refinedKey)
    }

    /**
     * Falls back to random when requestObject returns null or a non-TextStyleAlignment, such as a
     * non-string value stored unchanged under Object.
     */
    fun requestAnAlignment(): TextStyleAlignment {
        val alg = requestObject()
        if (alg != null && alg is TextStyleAlignment) {
            return alg
        }
        return TextStyleAlignment.random
    }

    /**
     * After initData, seven candidates are added; random is one of them, while
     * resizeJustifyOnVertical, tuningJustify and justify are not.
     */
    fun setupAsRandomTypeOfAlignment() {
        initData()
        randomMode = true
        objectSequence.add(TextStyleAlignment.left)
        objectSequence.add(TextStyleAlignment.right)
        objectSequence.add(TextStyleAlignment.center)
        objectSequence.add(TextStyleAlignment.resizeJustify)
        objectSequence.add(TextStyleAlignment.leftToRight)
        objectSequence.add(TextStyleAlignment.rightToLeft)
        objectSequence.add(TextStyleAlignment.random)
    }
}
