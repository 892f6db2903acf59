/*
 * Splits text into StyleString pieces, each a word or line with a flag that says a line break
 * follows it, and randomly merges short pieces into their neighbours. splitToArrayWithConfig
 * chooses word or line splitting, splitByLineBreak sets the flags, and mergeWords never joins
 * across a flagged break. The other helpers test strings for case and tall letters.
 */
package com.syritec.macbook.styleengine.DataStructure

import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig

data class StyleString(var string:String = "",var lineBreak:Boolean = false)
{
    fun hasPrefix(prefix:String):Boolean
    {
        return string.length >= prefix.length && string.substring(0, prefix.length).toLowerCase() == prefix.toLowerCase();
    }

    fun appendPrefix(prefix:String)
    {
        string = prefix + string;
    }
}

/**
 * When autoLineBreak is explicitly false, the text is only split into lines and tabs are kept.
 * Otherwise, including a null config, tabs become spaces, the text is split on spaces, empty
 * tokens are dropped and each token is split on line breaks, so "a b\nc" gives "a", "b" (flagged)
 * and "c".
 */
fun String.splitToArrayWithConfig(config: StyleDrawingConfig?) : List<StyleString> {
    val str = this.replace("\t", " ")

    return if (config?.autoLineBreak == false)
        this.splitByLineBreak()

    else {
        val words = str.split(" ")
        val result: MutableList<StyleString>  = mutableListOf()

        for (word in words) {
            if (word.isNotEmpty())
                result.addAll(word.splitByLineBreak())
        }

        result
    }
}

/**
 * Scans with index i and skips pieces longer than thresholdLen, plus others by a random draw
 * against rate. A short piece is joined with a space to a neighbour and then removed, and i is not
 * advanced because the next piece has moved into slot i. A backward merge keeps the current
 * piece's lineBreak and a forward merge keeps the next one's. E.g. in ["a", "bb"] with "a"
 * unflagged, "a" always becomes "a bb", because if the 70% draw fails the fallback at finalIndex
 * == i still picks i + 1.
 */
fun List<StyleString>.mergeWords(thresholdLen: Int, rate: Int) : List<StyleString> {
    val mergedList = this.toMutableList()

    var i = 0
    while (i < mergedList.size) {
        val word = mergedList[i].string
        if (word.length > thresholdLen || getRandom(100) >= rate) {
            i++
            continue
        }

        val lastIndex = i - 1

        if (lastIndex < 0 && i + 1 >= mergedList.size) {
            i++
            continue
        }

        var lastLength = 1000000
        var finalIndex = i

        if (lastIndex >= 0 && !mergedList[lastIndex].lineBreak && mergedList[lastIndex].string.length < lastLength) {
            lastLength = mergedList[lastIndex].string.length
            finalIndex = lastIndex
        }

        if (i + 1 < mergedList.size && !mergedList[i].lineBreak) {
            val nextLength = mergedList[i + 1].string.length

            if (nextLength < lastLength && getRandom(100) < 70) {
                finalIndex = i + 1
            } else if (nextLength > lastLength && lastIndex >= 0 && !mergedList[lastIndex].lineBreak && getRandom(100) < 30) {
                finalIndex = lastIndex
            }

            // debugging
            if (finalIndex == (i - 1) && i > 1 && !mergedList[i - 1].lineBreak) {
                val debugLength = nextLength
            } else if (finalIndex == i && i < mergedList.size - 1) {
                finalIndex = i + 1
                val debugLength = lastLength
            }
        }

        if (finalIndex >= 0 && finalIndex < mergedList.size && finalIndex != i) {

            // merging
            if (finalIndex < i) {
                mergedList[finalIndex] = StyleString(mergedList[finalIndex].string + " " + word, mergedList[i].lineBreak)
            } else if (finalIndex > i) {
                mergedList[finalIndex] = StyleString(word + " " + mergedList[finalIndex].string, mergedList[finalIndex].lineBreak)
            }

            mergedList.removeAt(i)

        } else { // no valid merge target
            i++
            continue
        }

        // i do not need to increase the i index if everything went well and a removal happened
    }

    return mergedList
}

/**
 * Empty lines are dropped and every kept line except the last is flagged, so "abc\n" gives "abc"
 * flagged, because lines() yields a trailing empty line.
 */
fun String.splitByLineBreak() : List<StyleString> {
    val array: MutableList<StyleString> = mutableListOf()

    val lines = this.lines()

    for ((index, l) in lines.withIndex()) {
        if (l.isNotEmpty())
            array.add(StyleString(l, index != lines.size - 1))
    }

    return array
}

val List<StyleString>.length : Int
    get () = sumBy { s -> s.string.length }

fun String.hasUppercase(): Boolean {
    return this != this.toLowerCase()
}

fun String.hasHeightLetter(): Boolean {
    for (c in "bdfhklti") {
        if (this.contains(c))
            return true
    }

    return false
}

/**
 * Returns the first letter of "hlbdkfit", checked in that order, that appears in the string, or
 * 'x' when none does.
 */
fun String.heighestLetter(): Char {
    for (c in "hlbdkfit") {
        if (this.contains(c))
            return c
    }

    return 'x'
}

fun String.convertToArray() : List<Char> {
    return this.toCharArray().toList()
}
