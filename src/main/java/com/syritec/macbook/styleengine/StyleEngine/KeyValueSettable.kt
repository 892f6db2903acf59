/*
 * Contract for setting an object's values by key name or by dotted key path.
 */
package com.syritec.macbook.styleengine.StyleEngine

interface KeyValueSettable {
    var name: String?
    fun setValueForKey(value : Any,key: String)
    fun setValueForKeypath(value: Any,keyPath: String)
}
