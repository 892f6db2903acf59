/*
 * Sets an object's properties by name at runtime through Kotlin reflection, from values given as
 * strings or plist objects. A single key picks its conversion from the property's declared class,
 * and the setter runs only if the converted value fits. A dotted path is split at its first dot,
 * and the remainder is passed to the named property's object.
 */
package com.syritec.macbook.styleengine.StyleEngine

import com.dd.plist.NSArray
import com.dd.plist.NSNumber
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.Extensions.splitFirstOccurrence
import com.syritec.macbook.styleengine.Extensions.toBoolFromObjectiveString

import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

abstract class KeyValueSetObject : KeyValueSettable {

    override var name: String? = null

    override fun setValueForKey(value: Any, key: String) {
        // If no property matches the key, the object is left unchanged.
        val prop = this.fieldFromKey(key)
        var newValue: Any? = value
        prop?.let { prp ->
            prp.isAccessible = true
            // classifier is the declared class without nullability, so an Int? property still
            // takes the Int branch.
            val propType = prp.returnType.classifier
            return@let propType?.let {
                newValue = when (propType) {
                    // An unparsable string yields null, so the setter is skipped; for example,
                    // "abc" for an Int field leaves the field as it was.
                    Int::class -> newValue.toString().toIntOrNull()
                    Float::class -> newValue.toString().toFloatOrNull()
                    Double::class -> newValue.toString().toDoubleOrNull()
                    String::class -> newValue.toString()
                    Boolean::class -> newValue.toString().toBoolFromObjectiveString()
                    // If parsing fails, the raw value is kept, and the setter check below decides
                    // whether it can be stored.
                    CGSize::class -> CGSize.parseSize(newValue.toString()) ?: newValue
                    CGPoint::class -> CGPoint.parsePoint(newValue.toString()) ?: newValue

                    else -> when (val plistValue = newValue) {//for plist
                        is NSNumber -> when {
                            // Numbers become Boolean, Int or, otherwise, Float according to their
                            // plist type.
                            plistValue.isBoolean -> plistValue.boolValue()
                            plistValue.isInteger -> plistValue.intValue()
                            else -> plistValue.floatValue()
                        }

                        is NSString -> plistValue.getContent()
                        is NSArray -> plistValue.getArray().toList().map { el: Any? ->
                            el.let {
                                // Elements are unwrapped one level deep: strings and numbers are
                                // converted as above, and anything else, including nested arrays,
                                // is kept as it is.
                                when (el) {
                                    is NSString -> el.getContent()
                                    is NSNumber -> el.let {
                                        when {
                                            it.isBoolean -> it.boolValue()
                                            it.isInteger -> it.intValue()
                                            else -> it.floatValue()
                                        }
                                    }
                                    else -> el
                                }
                            }
                        }

                        else -> plistValue
                    }
                }

                newValue?.let {
                    // The setter is called only on a mutable property whose setter accepts the
                    // converted value's runtime class; otherwise the value is dropped without an
                    // error.
                    if (prp is KMutableProperty<*> && prp.setter.canCallWithParamType(it::class)) {
                        prp.setter.call(this, it)
                    }
                }
            }
        }
    }
    override fun setValueForKeypath(value: Any, keyPath: String) {
        // The code treats entry 0 as a property name and entry 1 as the remaining path, for
        // example "font.size.width" becomes "font" and "size.width".
        val keyPathSequence = keyPath.splitFirstOccurrence(".")
        // A key without a dot sets nothing here and is not passed on to setValueForKey.
        if(keyPathSequence.count() >1 ){
            fieldFromKey(keyPathSequence[0])?.let { field: KProperty<*> ->
                field.isAccessible = true
                field.getter.call(this).let { obj: Any? ->
                    obj?.let {
                        // If the property is null or not KeyValueSettable, the path ends without
                        // an error.
                        if(obj is KeyValueSettable ){
                            // A remainder that contains a dot recurses again, while a last segment
                            // such as "width" is set directly on the nested object.
                            if(keyPathSequence[1].contains('.'))
                               obj.setValueForKeypath(value,keyPathSequence[1])
                            else
                               obj.setValueForKey(value,keyPathSequence[1])
                        }
                    }
                }
            }
        }
    }

    /**
     * find returns the first property in memberProperties order that matches either form, so the
     * key "FontSize" reaches a property named fontSize.
     */
    protected fun fieldFromKey(key: String): KProperty<*>? = this::class.memberProperties.find { it.name == key || it.name == key.decapitalize() }
}
