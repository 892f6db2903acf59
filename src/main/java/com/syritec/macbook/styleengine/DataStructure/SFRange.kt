/*
 * Stores an interval as doubles, parsed from the same "{a, b}" text as CGSize, and draws random
 * integers, doubles or floats from it, returning null when the interval is reversed.
 */
package com.syritec.macbook.styleengine.DataStructure

import com.syritec.macbook.styleengine.Extensions.random
import java.util.Random
import kotlin.math.roundToInt

data class SFRange(var start:Double,var end:Double)
{
    constructor(start:Float,end:Float) : this(start.toDouble(),end.toDouble())

    companion object
    {
        fun parseString(str: String): SFRange?
        {
            return CGSize.parseSize(str)?.let{SFRange(it.width.toDouble(), it.height.toDouble())}
        }
    }

    /**
     * Both ends are rounded first, so (1.4, 3.6) draws from 1..4 inclusive; end must be strictly
     * greater than start.
     */
    fun randomIntIncludeEnd(): Int?
    {
        return if(this.end > this.start) (this.start.roundToInt()..end.roundToInt()).random() else null;
    }

    fun randomIntExcludeEnd(): Int?
    {
        return if(this.end > this.start) (this.start.roundToInt() until end.roundToInt()).random() else null;
    }

    fun randomDouble(): Double?
    {
        if (end <= start)
            return null;

        var rand = Random()
        return start + rand.nextDouble() * (end - start)
    }

    /**
     * Equal ends are accepted here, unlike in randomDouble, and then always return start.
     */
    fun randFloat(): Float?
    {
        if (end < start)
            return null;

        var rand = Random()
        return start.toFloat() + rand.nextFloat() * (end - start).toFloat()
    }
}
