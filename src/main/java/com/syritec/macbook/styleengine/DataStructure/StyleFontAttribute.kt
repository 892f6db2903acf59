/*
 * Holds per-font metric settings: the letters used as cap-height and x-height references, and a
 * descender rate for each character with case-based fallbacks. The companion keeps two registries
 * keyed by font name, one per-font and one shared; lookups prefer the per-font entry, and each
 * registry is cleared on its own. Key-value loading can also set descender rates, because
 * single-character numeric keys go into the per-character table.
 */
package com.syritec.macbook.styleengine.DataStructure

import com.dd.plist.NSNumber
import com.syritec.macbook.styleengine.StyleEngine.KeyValueSetObject

public class StyleFontAttribute : KeyValueSetObject()
{
    companion object
    {
        private var deffontatr: StyleFontAttribute? = null
        // Created on first access and then reused, so every caller shares and can change the same
        // instance.
        val defaultAttribute: StyleFontAttribute
            get()
            {
                if (deffontatr == null)
                    deffontatr = StyleFontAttribute()

                return deffontatr!!
            }

        private val fontsatrset = mutableMapOf<String, StyleFontAttribute>();

        // Returns null when neither registry holds the name.
        fun getFontAttributeOf(fontName:String): StyleFontAttribute?
        {
            if (fontsatrset.containsKey(fontName))
                return fontsatrset.getValue(fontName)

            if (sharedatrset.containsKey(fontName))
                return sharedatrset.getValue(fontName)

            return null;
        }

        private val sharedatrset = mutableMapOf<String, StyleFontAttribute>();

        fun addFontAttribute(fontName:String, attribute: StyleFontAttribute): Unit
        {
            fontsatrset[fontName] = attribute;
        }

        fun addSharedFontAttribute(fontName:String, attribute:StyleFontAttribute): Unit
        {
            sharedatrset[fontName] = attribute;
        }

        fun reset()
        {
            fontsatrset.clear()
        }

        fun resetSharedAttrs()
        {
            sharedatrset.clear()
        }
    }

    var capHeightStandardLetter: String = "M"
    var xHeightStandardLetter: String = "x"
    var allCAPITALIZEDescenderRate: Float = 0F
    var allLowerDescenderRate: Float = 0F

    private val descrate = mutableMapOf<Char, Float>()

    /**
     * Every new instance starts with these descender rates: 1.0 for q, y, p, g and j and 0.3 for
     * Q.
     */
    init
    {
        setDescenderRate(1.0F, 'q')
        setDescenderRate(0.3F, 'Q')
        setDescenderRate(1.0F, 'y')
        setDescenderRate(1.0F, 'p')
        setDescenderRate(1.0F, 'g')
        setDescenderRate(1.0F, 'j')
    }

    private fun setDescenderRate(rate: Float, char: Char): Unit
    {
        descrate[char] = rate;
    }

    /**
     * A character without an entry uses allCAPITALIZEDescenderRate when it is uppercase and
     * allLowerDescenderRate otherwise, which includes digits and punctuation.
     */
    fun getDescenderRate(char: Char): Float
    {
        var descRate = descrate[char]
        if(descRate != null){
            return descRate
        } else {
            return if(char.isUpperCase()) allCAPITALIZEDescenderRate else allLowerDescenderRate
        }
    }

    /**
     * After this call, every character, the initial defaults included, falls back to the two
     * case-based rates.
     */
    fun clearDescenderRate(): Unit
    {
        descrate.clear()
    }

    // Single-character keys with a numeric value set that character's descender rate
    override fun setValueForKey(value: Any, key: String)
    {
        if (key.length == 1 && value is NSNumber)
        {
            descrate[key[0]] = value.floatValue()
        }
        else
        {
            super.setValueForKey(value, key)
        }
    }
}
