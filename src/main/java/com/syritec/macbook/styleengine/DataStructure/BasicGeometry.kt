/*
 * Geometry helpers for CGPoint, CGRect and CGSize, with transforms done through
 * android.graphics.Matrix. Rect transforms copy the given matrix, wrap it in a translate to the
 * rect's center and back, and return the axis-aligned bounding box of the result. Point transforms
 * change the point in place. The Matrix extensions pre-concatenate, so the call made last acts on
 * points first. The intersection tests are built on Orientation and OnSegment and take quads as
 * four ordered corners, as applyVertexMatrix produces them.
 */
package com.syritec.macbook.styleengine.DataStructure

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The result is the bounding box of the transformed corners, so a 45 degree turn makes it larger;
 * a 10x20 rect at (0,0) rotated 90 gives (-5,5,20,10).
 */
fun CGRect.applyMatrix(matrix:Matrix):CGRect{
    val rectF = this.rectF
    // The copy leaves the caller's matrix untouched, and the post/pre translate pair makes it act
    // about the rect's center instead of (0,0).
    val mmatrix= Matrix(matrix)
    mmatrix.postTranslate(this.x+this.width/2f,this.y+this.height/2f)
    mmatrix.preTranslate(-(this.x+this.width/2f),-(this.y+this.height/2f))
    mmatrix.mapRect(rectF)
    return rectF.cgRect
}

/**
 * Changes this point in place and returns nothing; the matrix acts about origin.
 */
fun CGPoint.applyMatrix(matrix:Matrix,origin:CGPoint = CGPoint.zero){
    val mmatrix= Matrix(matrix)
    mmatrix.postTranslate(origin.x,origin.y)
    mmatrix.preTranslate(-origin.x,-origin.y)
    val points = floatArrayOf(x,y)
    mmatrix.mapPoints(points)
    x = points[0]
    y = points[1]
}
/**
 * The angle is in degrees here, and the point is changed in place, unlike rotate(angle) below,
 * which takes radians and returns a new point.
 */
fun CGPoint.rotate( angle: Float, origin:CGPoint){
    val matrix = Matrix()
    // Pre-concatenation gives translate(origin)·rotate·translate(-origin), so the point turns
    // about origin.
    matrix.translate(origin)
    matrix.rotate(angle)
    matrix.translate(-origin.x,-origin.y)
    val points = floatArrayOf(x,y)
    matrix.mapPoints(points)
    x = points[0]
    y = points[1]
}
/**
 * The corners are top-left, top-right, bottom-right, bottom-left, each moved about the rect's
 * center; neighbours in this order form edges, which IsPointInRectangle and IsRectangleIntersected
 * rely on.
 */
fun CGRect.applyVertexMatrix(matrix: Matrix):List<CGPoint>{
    val vertexes = listOf(origin,CGPoint(right,y),CGPoint(right,bottom), CGPoint(x,bottom))
    for(vertex in vertexes){
        vertex.applyMatrix(matrix,center)
    }
    return vertexes
}
fun CGRect.applyVertexRotate(rotate: Float):List<CGPoint>{
    return applyVertexMatrix(rotate.createRotateMatrix())
}



fun Float.createRotateMatrix():Matrix{
    val matrix = Matrix()
    matrix.preRotate(this)
    return matrix
}
fun CGRect.applyRotate(rotate: Float):CGRect{
    return applyMatrix(rotate.createRotateMatrix())
}
/**
 * Scales about the center, so 10x10 at (0,0) with scale (2,2) gives (-5,-5,20,20).
 */
fun CGRect.applyScale(scale: CGSize):CGRect{
    val matrix = Matrix()
    matrix.preScale(scale.width,scale.height)
    return applyMatrix(matrix)
}
/**
 * These wrappers all pre-concatenate, so the transform added last is applied to points first.
 */
fun Matrix.scale(scale:CGSize){
    this.preScale(scale.width,scale.height)
}

fun Matrix.rotate(rotate: Float){
    this.preRotate(rotate)
}

fun Matrix.translate(trans:CGPoint){
    this.preTranslate(trans.x,trans.y)
}

fun Matrix.translate(trans:CGSize){
    this.preTranslate(trans.width,trans.height)
}
fun Matrix.translate(x:Float,y:Float){
    this.preTranslate(x,y)
}
val Rect.cgRect:CGRect
    get() = CGRect(left.toFloat(),top.toFloat(),(right-left).toFloat(),(bottom-top).toFloat())

/**
 * Each edge is rounded on its own, so the width can change: x 0.4 with width 1.2 gives left 0,
 * right 2 and width 2.
 */
val CGRect.rect:Rect
    get() = Rect (x.roundToInt(), y.roundToInt(),
            (x + width).roundToInt(), (y  + height).roundToInt())

val CGRect.rectF:RectF
    get() = RectF(this.x,this.y,this.x + this.width,this.y + this.height)

@JvmName("toRectF")
fun CGRect.getRectF():RectF = rectF

val RectF.cgRect: CGRect
    get() = CGRect(left,top,right-left,bottom-top)

fun CGPointDistance(p1:CGPoint,p2: CGPoint): Float {
    return sqrt((p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y))
}


/**
 * These overloads turn any mix of Int, Float and Double into Float, and Double inputs lose
 * precision.
 */
fun CGSizeMake(width: Int, height: Int):CGSize{
    return CGSize(width.toFloat(),height.toFloat())
}

fun CGSizeMake(width: Float, height: Float):CGSize{
    return CGSize(width,height)
}
fun CGSizeMake(width: Double, height: Double):CGSize{
    return CGSize(width.toFloat(),height.toFloat())
}
fun CGSizeMake(width: Double, height: Float):CGSize{
    return CGSize(width.toFloat(),height)
}
fun CGSizeMake(width: Float, height: Double):CGSize{
    return CGSize(width,height.toFloat())
}
fun CGPointMake(x: Float, y: Float): CGPoint{
    return  CGPoint(x,y)
}
fun CGPointMake(x: Double, y: Double): CGPoint{
    return CGPoint(x.toFloat(),y.toFloat())
}
fun CGPointMake(x: Float, y: Double): CGPoint{
    return  CGPoint(x,y.toFloat())
}
fun CGPointMake(x: Double, y: Float): CGPoint{
    return CGPoint(x.toFloat(),y)
}

/**
 * Takes the sign of the cross product of pq and qr: 0 means collinear, 1 positive and 2 negative.
 * Only an exact zero counts as collinear.
 */
fun Orientation(p:CGPoint,q:CGPoint, r: CGPoint):Int {
    val value = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y)
    if (0.0f.equals(value)) return 0
    return if (value > 0) 1 else 2
}

/**
 * Only checks that q lies in the bounding box of p and r, so it means "on the segment" only when
 * the three points are known to be collinear.
 */
fun OnSegment(p: CGPoint ,q:CGPoint, r:CGPoint):Boolean {
    if (q.x <= Math.max(p.x, r.x) && q.x >= Math.min(p.x, r.x) &&
            q.y <= Math.max(p.y, r.y) && q.y >= Math.min(p.y, r.y)) {
        return true
    } else {
        return false
    }
}
/**
 * Works on segments: true when each segment's ends lie on different sides of the other, or, in the
 * collinear cases, when an end lies on the other segment, so touching ends count.
 */
fun IsLineIntersected(p1:CGPoint, q1: CGPoint, p2: CGPoint, q2: CGPoint):Boolean{
    val o1 = Orientation(p1, q1, p2)
    val o2 = Orientation(p1, q1, q2)
    val o3 = Orientation(p2, q2, p1)
    val o4 = Orientation(p2, q2, q1)
    if (o1 != o2 && o3 != o4) {
        return true
    }
    if (o1 == 0 && OnSegment(p1, p2, q1)) {
        return true
    }
    if (o2 == 0 && OnSegment(p1, q2, q1)) {
        return true
    }
    if (o3 == 0 && OnSegment(p2, p1, q2)) {
        return true
    }
    if (o4 == 0 && OnSegment(p2, q1, q2)) {
        return true
    }
    return false
}
/**
 * Gives the unit vector, e.g. (3,4) gives (0.6,0.8); a zero vector gives NaN.
 */
fun CGPoint.nomarlize():CGPoint{
    val length = sqrt(this.x*this.x+this.y*this.y)
    return CGPoint(this.x/length,this.y/length)
}

fun CGPointDot(a:CGPoint,b:CGPoint):Float{
    return a.x*b.x + a.y * b.y
}
/**
 * Works on infinite lines via Cramer's rule, and parallel or coincident lines give null; A(0,0),
 * B(2,2), C(0,2), D(2,0) gives determinant -8 and point (1,1).
 */
fun LineIntersectionPoint(A: CGPoint, B: CGPoint, C: CGPoint, D: CGPoint):CGPoint?{
    // Line AB represented as a1x + b1y = c1
    val a1 = B.y - A.y
    val b1 = A.x - B.x
    val c1 = a1*(A.x) + b1*(A.y)
    // Line CD represented as a2x + b2y = c2
    val a2 = D.y - C.y
    val b2 = C.x - D.x
    val c2 = a2*(C.x) + b2*(C.y)
    val determinant = a1*b2 - a2*b1
    if (abs(determinant) <= 0.0000001) {
        // The lines are parallel.
        return null
    } else {
        val x = (b2*c1 - b1*c2)/determinant
        val y = (a1*c2 - a2*c1)/determinant
        return CGPoint(x,y)
    }
}
/**
 * rec needs four corners in edge order, with either winding. p is inside when it lies on the same
 * side of every edge as of the first; when p is collinear with the first edge, the answer is only
 * whether it lies on that edge.
 */
fun IsPointInRectangle(p:CGPoint,rec:List<CGPoint>):Boolean{
    val d1 = Orientation(rec[0],rec[1],p)
    if(d1== 0) return OnSegment(rec[0],p,rec[1])
    if(d1 !=  Orientation(rec[1],rec[2],p)) return false
    if(d1 !=  Orientation(rec[2],rec[3],p)) return false
    if(d1 !=  Orientation(rec[3],rec[0],p)) return false
    return true
}
/**
 * Both lists need four ordered corners, and all 16 edge pairs are tested for crossings first.
 */
fun IsRectangleIntersected(rec0:List<CGPoint>, rec1:List<CGPoint>):Boolean{
    for(i in 0..3){
        for(j in 0..3){
            val p1 = rec0[i]
            val p2= rec0[(i+1)%4]
            val v1 = rec1[j]
            val v2= rec1[(j+1)%4]
            if(IsLineIntersected(p1,p2,v1,v2)){
                return true
            }
        }
    }
    // When no edges cross, the quads overlap only if one lies wholly inside the other, and one
    // corner of each is enough to tell.
    if(IsPointInRectangle(rec1[0],rec0)||IsPointInRectangle(rec0[0],rec1)) return true
    return false
}

/**
 * The percent is not clamped: 0 gives start, 1 gives end and other values extrapolate; (0,0) to
 * (10,20) at 0.5 gives (5,10).
 */
fun CGPointLerp(start: CGPoint, end:CGPoint,percent:Float):CGPoint{
    return  CGPoint(start.x+(end.x-start.x)*percent,start.y+(end.y-start.y)*percent)
}

/**
 * Writes the axis-aligned bounds of the four corners into vertex, with t the smallest y and b the
 * largest; the 1e20 starting values make the first min or max take a corner's value.
 */
fun CalculateFrame(tl: CGPoint, tr: CGPoint, bl: CGPoint, br: CGPoint, vertex: Vertex){
    vertex.l = 1e20f
    vertex.r = -1e20f
    vertex.t = 1e20f
    vertex.b = -1e20f
    vertex.l = Math.min(vertex.l, tl.x)
    vertex.l = Math.min(vertex.l, tr.x)
    vertex.l = Math.min(vertex.l, bl.x)
    vertex.l = Math.min(vertex.l, br.x)
    vertex.r = Math.max(vertex.r, tl.x)
    vertex.r = Math.max(vertex.r, tr.x)
    vertex.r = Math.max(vertex.r, bl.x)
    vertex.r = Math.max(vertex.r, br.x)
    vertex.t = Math.min(vertex.t, tl.y)
    vertex.t = Math.min(vertex.t, tr.y)
    vertex.t = Math.min(vertex.t, bl.y)
    vertex.t = Math.min(vertex.t, br.y)
    vertex.b = Math.max(vertex.b, tl.y)
    vertex.b = Math.max(vertex.b, tr.y)
    vertex.b = Math.max(vertex.b, bl.y)
    vertex.b = Math.max(vertex.b, br.y)
}

/**
 * Gives the foot of the perpendicular from p onto the infinite line v1v2, not clamped; p(3,4) on
 * (0,0)-(10,0) gives (3,0). When v1 equals v2, len2 is 0 and the result is NaN.
 */
fun GetProjectedPointOnLine(p:CGPoint, v1:CGPoint, v2:CGPoint): CGPoint {
    //get dot product of e1, e2
    val e1 =
            CGPoint(v2.x - v1.x, v2.y-v1.y)
    val e2 =
            CGPoint(p.x - v1.x, p.y-v1.y)
    val valDp = CGPointDot(e1, e2)
    //get squared length of e1
    val len2 = e1.x * e1.x + e1.y * e1.y
    return CGPoint(v1.x + (valDp * e1.x) / len2,
            v1.y + (valDp * e1.y) / len2)
}

/**
 * The angle is in radians about (0,0), and a new point is returned; (1,0) by pi/2 gives about
 * (0,1).
 */
fun CGPoint.rotate(angle: Float): CGPoint {
    val output = CGPoint.zero
    output.x = this.x*cos(angle)-this.y*sin(angle)
    output.y = this.x*sin(angle)+this.y*cos(angle)
    return output
}
