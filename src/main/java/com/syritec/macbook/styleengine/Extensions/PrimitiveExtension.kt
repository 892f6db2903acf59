package com.syritec.macbook.styleengine.Extensions

import java.util.Random

/**
 * Both ends are inclusive, so 3..5 yields 3, 4 or 5. An empty range makes nextInt throw.
 */
fun IntRange.random() =
        Random().nextInt(endInclusive + 1 - start) +  start

/**
 * Yields 0 to this - 1.
 */
val Int.random: Int get() = (0 until this).random()

val Float.random: Float
    get() {
        val rng = Random()
        return rng.nextFloat() * this
    }

/**
 * For example, "a=b=c" split on "=" gives ["a", "b=c"].
 */
fun String.splitFirstOccurrence(splitter: String): List<String> =
        this.split(splitter, limit = 2)

fun String.toBoolFromObjectiveString(): Boolean {
    // "YES" or any casing of "true" is true, and everything else is false.
    val result = this == "YES"
    if (result) return result
    return this.toBoolean()
}

fun Float.clamp(start: Float, end: Float): Float {
    if (this < start) return start
    if (this > end) return end
    return this
}
