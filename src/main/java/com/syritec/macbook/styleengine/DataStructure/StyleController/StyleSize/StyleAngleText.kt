/*
 * Size controller for angled text: requestAngleText takes a size from the StyleSize rules and may
 * drop it after a random roll against useAngleTextRate. setValueForKey renames the angle keys to
 * base keys before delegating.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize

import com.syritec.macbook.styleengine.Extensions.getRandom

class StyleAngleText : StyleSize() {
    var useSameWidthForRadiusCalculation: Boolean = false
    var useAngleTextRate: Int = 100 //if this rate is not met, requestAngleText returns 0 and the angleText is ignored.
    fun requestAngleText(): Double {
        val size = requestSize()
        // A zero size returns at once, so no roll is made.
        if (size == 0.0) return 0.0
        // Any roll at or above the rate discards the size.
        if (getRandom(100) >= useAngleTextRate) return 0.0
        return size
    }
    override fun setValueForKey(value: Any, key: String) {
        var replaceKey = key
        when (key) {
            "AngleRange" -> replaceKey = "SizeRange"
            "AngleTexts" -> replaceKey = "ObjectSequence"
            "AngleSequence" -> replaceKey = "ObjectSequence"
            "Angle" -> replaceKey = "Object"
            "AngleTextSequence" -> replaceKey = "ObjectSequence"
            "AngleText" -> replaceKey = "Object"
            "AngleTextRange" -> replaceKey = "SizeRange"
            "Angles" -> replaceKey = "ObjectSequence"
        }
        super.setValueForKey(value, replaceKey)
    }
}
