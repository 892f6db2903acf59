/*
 * Holds a mutable rectangle as x, y, width and height, with conversions to and from CGPoint and
 * CGSize. Some helpers change it in place (translate and the origin and size setters), while the
 * scale helpers return a changed copy. The edges are derived: right is x + width and bottom is y +
 * height, and rectFromPoints uses them when it clips a bounding box to a limit.
 */
package com.syritec.macbook.styleengine.DataStructure

data class CGRect(var x:Float = 0F,var y:Float = 0F,var width:Float = 0F,var height:Float = 0F)
{
    constructor(origin:CGPoint,size:CGSize) : this(origin.x, origin.y, size.width, size.height)
    constructor(origin:CGPoint,width:Float,height:Float) : this(origin.x,origin.y,width,height)
    constructor(x:Float,y:Float,size:CGSize) : this(x,y,size.width,size.height)
    constructor(x:Int,y:Int) : this(x.toFloat(),y.toFloat(),0F,0F)

    companion object
    {
        // Builds a new rectangle on every access, so a caller can change the result without
        // affecting later uses of zero.
        val zero: CGRect get()
        {
            return CGRect(CGPoint.zero, CGSize.zero)
        }

        // Returns the bounding box of the points, and when limitedRect is given it raises the
        // minima to its x, y and lowers the maxima to its right, bottom; e.g. points (0,0) and
        // (10,10) limited by (2,2,5,5) give min 2,2 and max 7,7, so (2,2,5,5).
        fun rectFromPoints(points: List<CGPoint>, limitedRect:CGRect? = null) : CGRect
        {
            // Starting at opposite infinities lets the first point set all four bounds.
            var minX = Float.POSITIVE_INFINITY
            var maxX = Float.NEGATIVE_INFINITY
            var minY = Float.POSITIVE_INFINITY
            var maxY = Float.NEGATIVE_INFINITY
            for(p in points)
            {
                minX = minOf(minX, p.x)
                maxX = maxOf(maxX, p.x)
                minY = minOf(minY, p.y)
                maxY = maxOf(maxY, p.y)
            }

            limitedRect?.apply{
                minX = maxOf(minX, this.x)
                minY = maxOf(minY, this.y)
                maxX = minOf(maxX, this.right)
                maxY = minOf(maxY, this.bottom)
            }

            return CGRect(minX, minY, maxX - minX, maxY - minY)
        }
    }

    var origin: CGPoint
        get() {
            return CGPoint(this.x, this.y)
        }
        set(value)
        {
            this.x = value.x
            this.y = value.y
        }

    var size: CGSize
        get()
        {
            return CGSize(this.width, this.height)
        }
        set(value)
        {
            this.width = value.width
            this.height = value.height
        }

    val center: CGPoint get()
    {
        return CGPoint(x + width * 0.5F, y + height * 0.5F)
    }

    val bottom: Float get() = y + height
    val right: Float get() = x + width

    fun translate(x:Float, y:Float)
    {
        this.x += x
        this.y += y
    }

    /**
     * Also multiplies the origin, unlike scaleSize, so the rectangle scales about (0,0) rather
     * than keeping its corner.
     */
    fun scale(factor: CGSize): CGRect
    {
        val result = this.copy()
        result.x *= factor.width
        result.y *= factor.height
        result.width *= factor.width
        result.height *= factor.height
        return result
    }

    fun scale(factor: Float): CGRect
    {
        val result = this.copy()
        result.x *= factor
        result.y *= factor
        result.width *= factor
        result.height *= factor
        return result
    }

    /**
     * Grows or shrinks around the centre: for (0,0,10,10) and factor (2,2) the width becomes 20
     * and x moves back by (20-10)/2 = 5, giving (-5,-5,20,20) with the same centre (5,5).
     */
    fun scaleAtCenter(factor: CGSize): CGRect
    {
        val result = this.copy()
        val oldWidth = result.width
        val oldHeight = result.height
        result.width *= factor.width
        result.height *= factor.height

        result.x -= (result.width - oldWidth) / 2f
        result.y -= (result.height - oldHeight) / 2f

        return result
    }

    fun scaleSize(factor: CGSize): CGRect
    {
        val result = this.copy()
        result.width *= factor.width
        result.height *= factor.height
        return result
    }

    fun scaleSize(factor: Float): CGRect
    {
        val result = this.copy()
        result.width *= factor
        result.height *= factor
        return result
    }
}
