/*
 * Holds a mutable width and height with component-wise arithmetic operators, an in-place clamp and
 * a parser for text such as "{3, 4}", which SFRange reuses.
 */
package com.syritec.macbook.styleengine.DataStructure

data class CGSize(var width:Float = 0F,var height:Float = 0F)
{
    constructor(width:Int,height:Int) : this(width.toFloat(),height.toFloat())

    operator fun times(value: Float): CGSize
    {
        return CGSize(width * value, height * value)
    }

    operator fun times(rhs: CGSize): CGSize
    {
        return CGSize(width * rhs.width, height * rhs.height)
    }

    operator fun div(value: Float): CGSize
    {
        return CGSize(width / value, height / value)
    }

    operator fun div(rhs: CGSize): CGSize
    {
        return CGSize(width / rhs.width, height / rhs.height)
    }

    operator fun minus(rhs: CGSize): CGSize
    {
        return CGSize(width - rhs.width, height - rhs.height)
    }

    fun toPoint() : CGPoint
    {
        return CGPoint(width, height)
    }

    /**
     * Changes both components to lie within [minValue, maxValue] and returns whether either was
     * outside that range before; e.g. (5, 20) clamped to 0..10 becomes (5, 10) and returns true.
     */
    fun clamp(minValue: Float, maxValue: Float):Boolean{
        var result = (this.width < minValue || this.width > maxValue) || (this.height < minValue || this.height > maxValue)
        this.width = maxOf(minValue, minOf(this.width, maxValue))
        this.height = maxOf(minValue, minOf(this.height, maxValue))
        return result
    }

    companion object
    {
        val zero: CGSize get()
        {
            return CGSize(0F, 0F)
        }

        fun parseSize(string: String) : CGSize?
        {
            // All braces and spaces are stripped, so "{3, 4}" becomes "3,4"; a non-numeric part
            // throws inside the try and leaves parts null, and any count other than two also gives
            // null.
            val content = string.replace("{", "")
                .replace("}", "")
                .replace(" ", "")

            var parts: List<Float>? = null;
            try{
                parts = content.split(",").map{it.toFloat()}
            } catch (e:Exception){
            }

            if (parts != null && parts.size == 2)
            {
                return CGSize(parts[0], parts[1])
            }

            return null
        }
    }
}
