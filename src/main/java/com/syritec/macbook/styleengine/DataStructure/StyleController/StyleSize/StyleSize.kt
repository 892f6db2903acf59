/*
 * Resolves a size to one Double from three sources: a fixed object, a numeric range, and an object
 * sequence kept by StyleController. Factories fill one source, setValueForKey parses range strings
 * itself and passes all other keys up, and requestSize checks the sources in that order.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize

import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.SFRange
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleController
import kotlin.math.roundToInt

/*
This class takes over the task to determining the size or margin values, etc.
*/

open class StyleSize : StyleController() {
    companion object {
        fun sizeWithRange(range: SFRange): StyleSize {
            val instance = StyleSize()
            // Equal ends store a fixed value, e.g. 4..4 becomes the object 4.
            if (range.start == range.end) {
                instance.setObject(range.start)
            } else {
                instance.sizeRange = range
            }
            return instance
        }

        fun sizeWithArray(array: List<Any>): StyleSize {
            val instance = StyleSize()
            if (array.count() <= 0) return instance
            instance.getObjectSequence().addAll(array)
            return instance
        }
    }

    var sizeRange: SFRange = SFRange(0.0, 0.0)
    var searchInChildren: Boolean = false

    fun isEmpty(): Boolean {
        return (getObject() == null && sizeRange.start == 0.0 && sizeRange.end == 0.0 && getObjectSequence().count() <= 0)
    }

    /**
     * A numeric fixed object beats the range, and the range beats the sequence; the sequence is
     * reached only when randomDouble returns null.
     */
    fun requestSize(): Double {
        (getObject() as? Number)?.let { return it.toDouble() }
        sizeRange.randomDouble()?.let { return it }
        requestObject()?.let {
            if (it is Number) {
                return it.toDouble()
            } else if (searchInChildren) {
                (it as? StyleSize)?.let {
                    return it.requestSize()
                }
            }
            // A non-numeric object, or a StyleSize when searchInChildren is false, gives 0.
            return 0.0
        }
        return 0.0
    }

    fun requestIntSize(): Int {
        return requestSize().roundToInt()
    }

    override fun setValueForKey(value: Any, key: String) {
        when (key) {
            "SizeRange" -> { //a range string overwrites the range
                if (value is NSString) {
                    // An unparsable string resets the range to 0..0 rather than keeping the old
                    // one.
                    sizeRange = SFRange.parseString(value.content) ?: SFRange(0.0, 0.0)
                } else {
                    super.setValueForKey(value, key)
                }
            }
            "Size", "Sizes", "SizeSequence" -> {
                super.setValueForKey(value, key)
            }
            else -> {
                super.setValueForKey(value, key)
            }
        }
    }
}
