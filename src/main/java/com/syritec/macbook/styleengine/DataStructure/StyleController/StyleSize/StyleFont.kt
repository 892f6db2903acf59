package com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize

import com.syritec.macbook.styleengine.DataStructure.SFRange
import com.syritec.macbook.styleengine.Extensions.random
import com.syritec.macbook.styleengine.Views.Utils.dpToPixel
import com.syritec.macbook.styleengine.Views.Utils.pixelToDp

/**
 * Font name plus a size that comes from the size machinery. The size is picked once per instance
 * and then kept.
 */
class StyleFont : StyleSize() {
    companion object {
        /**
         * One shared instance, so changes made through it are seen by every user.
         */
        val DEFAULT_NIL_FONT: StyleFont = StyleFont()

        fun fontWithName(fontName: String, sizeStart: Float, sizeEnd: Float): StyleFont {
            val instance = StyleFont()
            instance.fontName = fontName
            // Equal bounds are stored as a fixed object, so requestSize returns them without a
            // random pick.
            if (sizeStart == sizeEnd) {
                instance.setObject(sizeStart.toDouble())
            } else {
                instance.sizeRange = SFRange(sizeStart, sizeEnd)
            }
            return instance
        }
    }

    var fontName: String = "NexaRustScriptL.otf"
    var CAPITALIZATION: Boolean = false //uppercase only characters
    private var _fontSize: Float? = null
    /**
     * Only the first read picks a size, so later reads return the same value. A picked size of 0
     * falls back to 15. The size is kept in dp: the setter takes pixels, as the getter gives
     * them, and converts them back.
     */
    var fontSize: Double
        get() {
            if (_fontSize != null) return _fontSize!!.dpToPixel.toDouble()
            _fontSize = requestSize().toFloat()
            if (_fontSize == 0f) _fontSize = 15f
            return _fontSize!!.dpToPixel.toDouble()
        }
        set(value) {
            _fontSize = value.toFloat().pixelToDp
        }

    var minAngle: Float = 0f
    var maxAngle: Float = 0f

    //Rate how often an "angleFont" should be used. Only in effect if Angle-Range is set.
    var useAngleFontRate: Int = 100

    /**
     * Both bounds at 0 means no angle range is set.
     */
    fun isAngleFont(): Boolean {
        return (minAngle != 0f || maxAngle != 0f)
    }

    fun requestAngle(): Float {
        if ((0 until 100).random() < useAngleFontRate) {
            // If the range yields no value, the angle is 0 instead of failing.
            return Math.toDegrees((SFRange(minAngle, maxAngle).randFloat() ?: return 0f).toDouble()).toFloat()
        }
        return 0f
    }

    override fun setValueForKey(value: Any, key: String) {
        // Font-size aliases map onto the generic size keys. Any other key is passed on unchanged.
        var replaceKey = key
        when (key) {
            "FontSizeSequence" -> replaceKey = "ObjectSequence"
            "FontSizeRange" -> replaceKey = "SizeRange"
            "FontSize" -> replaceKey = "Object"
            "FontSizes" -> replaceKey = "ObjectSequence"
        }
        super.setValueForKey(value, replaceKey)
    }
}
