/*
 * Provides small helpers for random numbers, string-to-boolean parsing and clamping, creating a
 * new java.util.Random on each call.
 */
package com.syritec.macbook.styleengine.Extensions

import java.util.Random

/**
 * Both ends are inclusive: 3..5 gives nextInt(3) + 3, which is 3, 4 or 5.
 */
fun IntRange.random() =
        Random().nextInt(endInclusive + 1 - start) +  start

/**
 * Yields 0 to n - 1.
 */
fun getRandom(n: Int): Int = (0 until n).random()

fun getRandom(n: Float): Float {
    val rng = Random()
    return rng.nextFloat() * n
}

fun String.splitFirstOccurrence(splitter: String): List<String> =
        this.split(splitter, limit = 2)

fun String.toBoolFromObjectiveString(): Boolean {
    // "YES" gives true; any other string falls back to toBoolean.
    val result = this == "YES"
    if (result) return result
    return this.toBoolean()
}

fun Float.clamp(start: Float, end: Float): Float {
    if (this < start) return start
    if (this > end) return end
    return this
}
