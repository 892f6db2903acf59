/*
 * Line-spacing controller: requestLineSplit is plain requestSize, and setValueForKey only renames
 * line spacing and split keys before delegating.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize

class StyleLineSplit : StyleSize() {
    fun requestLineSplit(): Double {
        return requestSize()
    }

    override fun setValueForKey(value: Any, key: String) {
        var replaceKey = key
        // Several spellings map to each base key, so range, single and sequence forms share the
        // same StyleSize storage.
        when (key) {
            "LineSpacingRange" -> replaceKey = "SizeRange"
            "LineSpacing" -> replaceKey = "Object"
            "LineSplit" -> replaceKey = "Object"
            "LineSpacings" -> replaceKey = "ObjectSequence"
            "LineSplitRange" -> replaceKey = "SizeRange"
            "LineSplitSequence" -> replaceKey = "ObjectSequence"
            "LineSplits" -> replaceKey = "ObjectSequence"
        }
        super.setValueForKey(value, replaceKey)
    }
}
