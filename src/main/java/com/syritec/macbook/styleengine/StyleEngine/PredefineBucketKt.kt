@file:JvmName("PredefineBucketKt")

package com.syritec.macbook.styleengine.StyleEngine

import java.lang.reflect.Method
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.isSuperclassOf

/**
 * True if at least one parameter, including a receiver, is declared as type or one of its
 * supertypes, so a value of type could be passed there.
 */
fun KCallable<*>.canCallWithParamType(type: KClass<*>): Boolean {
    return parameters.map { it.type.classifier }.any {
        if (it is KClass<*>) {
            (it == type || it.isSuperclassOf(type))
        }
        else {
            false
        }
    }
}

/**
 * Check the type of the class and it condition base on the parameter class
 *
 * @link[isSuperclassOf]
 */
fun KProperty<*>.isSubclassOf(type: KClass<*>): Boolean {
    // Type parameters and other classifiers that are not classes give false.
    val classifier = returnType.classifier ?: return false
    return if (classifier is KClass<*>) {
        classifier.isSubclassOf(type)
    } else {
        false
    }
}

/**
 * A helper function to check the current type of the property is the super type of parameter type or not
 *
 * This function check the inherit relation
 *
 * @link[isSubclassOf]
 */
fun KProperty<*>.isSuperclassOf(type: KClass<*>): Boolean {
    val classifier = returnType.classifier ?: return false
    return if (classifier is KClass<*>) {
        classifier.isSuperclassOf(type)
    } else {
        false
    }
}

/**
 * Searches public methods, inherited ones included. With overloads, whichever getMethods lists
 * first is returned.
 */
fun Any.firstMethod(name: String): Method? {
    return javaClass.methods.filter {  m ->
        return@filter m.name == name
    }.firstOrNull()
}

/**
 * Any exception during construction becomes null, for example when there is no usable no-argument
 * constructor.
 */
fun KClass<*>.createHandledInstance(): Any? {
    return try {
        createInstance()
    } catch (e: Exception) {
        null
    }
}
