/*
 * Holds named objects built from plist dictionaries in one process-wide map, so that style data
 * can refer to them by name. loadContentFromArray builds an instance for each dictionary whose
 * "Type" string matches one of a fixed list of classes, fills its properties through key-value
 * setters, runs postVerifyData if present, and stores it under its name. Lookups go by name
 * (objectForKey, forceDataObject) or by exact class (objectsForType), and forceDataObject builds a
 * fresh object from a dictionary when no stored name matches. Entries stay until clearBucket, so
 * the map should be cleared before each new load.
 */
package com.syritec.macbook.styleengine.StyleEngine

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.ImageUnit
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.ShapeUnit
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.TextUnit
import com.syritec.macbook.styleengine.DataStructure.StyleBlock.StyleTextBlock
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleFontController
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleImageController
import com.syritec.macbook.styleengine.DataStructure.StyleFontAttribute
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

/** A utility class / Singleton to manage predefine content and create object
 *
 */
object PredefineBucket {
    /**
     * Keyed by each object's name; a later object with the same name replaces the earlier one.
     */
    private var mdict = mutableMapOf<String, Any>()

    fun clearBucket() {
        mdict.clear()
    }

    fun objectsForType(type: KClass<*>): List<Any> {
        // Compares the exact runtime class, so subclass instances of type are not returned;
        // results follow the map's insertion order.
        return mdict.values.filter {a ->
            return@filter a::class == type
        }.toList()
    }

    fun objectForKey(key: Any): Any? {
        // Only NSString and String keys are looked up; any other key type yields null.
        val keyName = when (key) {
            is NSString -> {
                key.content
            }
            is String -> key
            else -> return null
        }

        if (mdict.containsKey(keyName)) {
            return mdict[keyName]
        }

        return null
    }

    private fun objectOfClass(cl: Class<Any>, fromDict: NSDictionary, typeOverrde: Boolean = false): Any? {

        if (typeOverrde) {
            val typeName = fromDict.objectForKey("Type")
            if (typeName is NSString) {
                Class.forName(packageName + "." + typeName.content) as Class<Any>
            }
        }
        return 1
    }

    private val packageName: String
        get() = javaClass.`package`.name

    /**
     * Only these classes can be created from a "Type" string, which must equal the class's simple
     * name exactly, such as "TextUnit".
     */
    private val generateClasses = mutableListOf<KClass<*>>()

    init {
        generateClasses.add(TextUnit::class)
        generateClasses.add(ShapeUnit::class)
        generateClasses.add(ImageUnit::class)
        generateClasses.add(StyleTextBlock::class)
        generateClasses.add(StyleFontController::class)
        generateClasses.add(StyleImageController::class)
        generateClasses.add(StyleFontAttribute::class)
    }

    private fun getInstanceFromType(type: String): Any? {
        val kc = generateClasses.filter {it.simpleName == type}.firstOrNull() ?: return null

        return try {
            // Requires a constructor callable with no arguments; any construction failure returns
            // null instead of throwing.
            kc.createInstance()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null when "Type" is missing, not a string, names no listed class, or gives an
     * instance that is not KeyValueSettable.
     */
    private fun objectFromDictionary(dict: NSDictionary): KeyValueSettable? {
        if (!dict.containsKey("Type")) {
            return null
        }
        if (dict.objectForKey("Type") !is NSString) {
            return null
        }

        val typeName = (dict.objectForKey("Type") as NSString).content
        val instance = getInstanceFromType(typeName)
        if (instance != null && instance is KeyValueSettable) {
            dict.allKeys().forEach { s ->
                if (s != "Type") {
                    val value = dict.objectForKey(s)
                    // Keys containing a dot, such as "a.b", go to setValueForKeypath; all others
                    // go to setValueForKey.
                    if (s.contains('.')) {
                        instance.setValueForKeypath(value, s)
                    }
                    else {
                        instance.setValueForKey(value, s)
                    }
                }
            }

            // Looked up by name among public methods and invoked with no arguments only after
            // every key is set, so it sees the final values; a missing method is skipped.
            val method = instance.firstMethod("postVerifyData")
            method?.invoke(instance)
        }
        else {
            return null
        }

        return instance
    }

    /**
     * Read the content of the predefine declaration and create instance to use in layout
     *
     * @param arr the main array in predefine section
     */
    fun loadContentFromArray(arr: NSArray) {
        arr.array.forEach {
            // Non-dictionary elements are skipped silently.
            if (it !is NSDictionary) {
                return@forEach
            }

            objectFromDictionary(it)?.let {
                val n = it.name
                // Objects without a name are built but not stored.
                if (n != null) {
                    mdict[n] = it
                }
            }
        }
    }

    private fun objectFromClass(cl: KClass<*>, dataDict: NSDictionary): Any? {
        // The target class's own constructor is tried first; the dictionary's "Type" picks a class
        // only when that fails.
        val instance = cl.createHandledInstance() ?: let {
            if (!dataDict.containsKey("Type")) {
                return@let null
            }
            val typeObject = dataDict.objectForKey("Type")
            if (typeObject !is NSString) {
                return@let null
            }
            val typeString = typeObject.content
            getInstanceFromType(typeString)
        } ?: return null

        if (instance !is KeyValueSettable) {
            return instance
        }

        // Unlike objectFromDictionary, the "Type" key is passed to the setters too, and
        // postVerifyData is not called.
        dataDict.allKeys().forEach { key ->
            val value = dataDict.objectForKey(key)
            if (key.contains('.')) {
                instance.setValueForKeypath(value, key)
            }
            else {
                instance.setValueForKey(value, key)
            }
        }

        return instance
    }

    private fun forceData(dict: NSDictionary, toclass: KClass<*>): Any? {
        return objectFromClass(toclass, dict)
    }

    /**
     * Get and cast data from the object to the specific type regulated by data source
     *
     * @param obj the object from string content or dictionary content of style parser
     * @param toclass the target class
     * @return null if failed, the object in correct type otherwise
     */
    fun forceDataObject(obj: Any, toclass: KClass<*>): Any? {
        val dictKey = when (obj) {
            is NSString -> {
                // Unwraps an NSString so a string reference finds the stored object by name.
                obj.content
            }
            else -> obj
        }

        if (dictKey is String && mdict.containsKey(dictKey)) {
            // Returns the stored instance itself, without checking it against toclass.
            return mdict[dictKey]
        }

        // A string that names no stored object gives null; only dictionaries are built fresh.
        return when (obj) {
            is NSDictionary -> forceData(obj, toclass)
            else -> null
        }
    }
}
