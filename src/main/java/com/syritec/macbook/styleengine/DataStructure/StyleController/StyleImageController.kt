/*
 * Picks image shapes from the inherited controller. requestAnImageShape takes the item that
 * requestObject returns, and if that item is another StyleImageController it recurses into it
 * until it reaches a BaseGraphicObject or nothing. setValueForKey folds the image aliases into the
 * base "Object" and "ObjectSequence" keys, converting plist dictionaries and strings to
 * BaseGraphicObject first.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleController

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.BaseGraphicObject
import com.syritec.macbook.styleengine.StyleEngine.PredefineBucket

class StyleImageController() : StyleController() {

    fun requestAnImageShape() : BaseGraphicObject? {
        val obj = requestObject()
        obj?.let {
            if(it is BaseGraphicObject){
                return it
            } else if(it is StyleImageController) {
                return it.requestAnImageShape()
            }
        }
        // This also covers an empty controller and items of any other type.
        return null
    }

    override fun setValueForKey(value: Any, key: String) {

        when (key) {
            "Object", "Img", "Image" -> super.setValueForKey(
                PredefineBucket.forceDataObject(
                    value,
                    BaseGraphicObject::class
                ) ?: value, "Object"
            )
            "Images", "ImageSet", "ImageSequence", "ObjectSequence" -> {

                var vlt = value
                // Entries that are neither NSDictionary nor NSString are dropped; non-array values
                // pass through unchanged.
                if (value is NSArray) {
                    var list = mutableListOf<Any?>()
                    value.array.forEach {
                        if (it is NSDictionary || it is NSString)
                            list.add(PredefineBucket.forceDataObject(it, BaseGraphicObject::class))
                    }
                    vlt = list

                }
                super.setValueForKey(vlt, "ObjectSequence")
            }

            else -> super.setValueForKey(value, key)
        }


    }
}
