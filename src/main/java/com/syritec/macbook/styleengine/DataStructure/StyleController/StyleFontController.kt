/*
 * Gets fonts from the inherited controller, where requestObject returns the fixed Object first and
 * otherwise the next sequence item. The request methods keep only StyleFont results.
 * requestLastStyleFont follows nested font controllers, records the font it ends on in
 * lastStyleFont, and falls back to StyleFont.DEFAULT_NIL_FONT. setValueForKey maps the font key
 * aliases onto the base "Object" and "ObjectSequence" keys and converts raw plist entries to
 * StyleFont first.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.StyleFont
import com.syritec.macbook.styleengine.StyleEngine.PredefineBucket

class StyleFontController() : StyleController() {

    private var lastStyleFont : StyleFont? = null

    /**
     * It does not look inside a nested StyleFontController, so that case returns null.
     */
    fun requestStyleFont() : StyleFont? {
        val obj = requestObject()
        obj?.let {
            if(it is StyleFont){
                return it
            }
        }
        return null
    }

    fun requestFont() : StyleFont
    {
        return requestLastStyleFont()
    }

    /**
     * Each call advances the sequence rotation, or makes a new random pick, by one step.
     */
    fun requestLastStyleFont() : StyleFont
    {
        val obj = requestObject()
        obj?.let {
            if(it is StyleFontController){
                // Copying the child's record lets the outer controller report the font actually
                // chosen at the deepest level.
                val output = it.requestLastStyleFont()
                lastStyleFont = it.lastStyleFont
                return output
            } else if ( it is StyleFont){
                lastStyleFont = it
                return it
            } else {
                // Items of any other type clear the record, so getLastStyleFont gives null even
                // though the nil default is returned.
                lastStyleFont = null
                return StyleFont.DEFAULT_NIL_FONT
            }
        }
        return StyleFont.DEFAULT_NIL_FONT
    }

    /**
     * Only requestLastStyleFont and requestFont update this; requestStyleFont does not.
     */
    fun getLastStyleFont() : StyleFont?{
        return lastStyleFont
    }

    /**
     * After initData, a one-item sequence makes requestObject return fd on every call.
     */
    fun setupAsSimpleFontController(capital : Boolean = false){
        // Xóa mảy may đống chuẩn bị để set mới
        initData()
        val fa = StyleFont()
        fa.CAPITALIZATION = capital


        val fb = StyleFont()
        fb.fontName = "League Gothic.otf"
        fb.CAPITALIZATION = true


        val fc = StyleFont()
        fc.fontName = "League Gothic.otf"
        fc.CAPITALIZATION = false

        val fd = StyleFont()
        fd.fontName = "roboto_medium.ttf"
        fd.CAPITALIZATION = false


        // Chỉ font cuối được đưa vào sequence
        objectSequence.add(fd)
    }

    override fun setValueForKey(value: Any, key: String) {

        when (key) {
            "Object","Font","MainFont" -> super.setValueForKey(PredefineBucket.forceDataObject(value,StyleFont::class) ?: value, "Object")
            "ObjectSequence","Fonts", "FontSequence", "FontSet" -> {

                var vlt = value
                // Entries that are neither NSDictionary nor NSString are dropped; a non-array
                // value is passed on unchanged.
                if (value is NSArray) {
                    var list = mutableListOf<Any?>()
                    value.array.forEach {
                        if (it is NSDictionary || it is NSString)
                            list.add(PredefineBucket.forceDataObject(it, StyleFont::class))
                    }
                    vlt = list

                }
                super.setValueForKey(vlt, "ObjectSequence")
            }
            else -> super.setValueForKey(value, key)
        }


    }
}
