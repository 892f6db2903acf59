/*
 * A mutable 2D point with arithmetic against scalars, sizes and other points, where each operator
 * returns a new point and leaves this one unchanged.
 */
package com.syritec.macbook.styleengine.DataStructure

data class CGPoint (var x:Float = 0f,var y:Float = 0f){

    operator fun times(value:Float):CGPoint{
        return CGPoint(x*value,y*value)
    }
    operator fun times(value: CGSize):CGPoint{
        return CGPoint(x*value.width,y*value.height)
    }
    /**
     * This is not marked operator, so call it as p.div(2f) rather than with the / sign.
     */
    fun div(value:Float):CGPoint{
        return CGPoint(x/value,y/value)
    }


    operator fun plus(size:CGSize):CGPoint{
        return CGPoint(x+size.width,y+size.height)
    }
    operator fun minus(size:CGSize):CGPoint{
        return CGPoint(x-size.width,y-size.height)
    }
    operator fun minus(p:CGPoint):CGPoint{
        return CGPoint(x-p.x,y-p.y)
    }

    companion object{
        /**
         * Builds a fresh point on each access, so callers may change the result.
         */
        val zero
            get() = CGPoint(0f,0f)

        /**
         * Strips braces and spaces, then needs exactly two comma-separated floats: "{1.5, 2}"
         * gives (1.5,2), while three numbers or a non-number give null.
         */
        fun parsePoint(string:String):CGPoint?{
            val str = string.replace("{","")
                    .replace("}","")
                    .replace(" ","")
            val fs =try{ str.split(",").map{it.toFloat()}}catch(e:Exception){
                null
            }
            if(fs!=null && fs.size ==2){
                return CGPoint(fs[0],fs[1])
            }
            return null
        }

    }

}
