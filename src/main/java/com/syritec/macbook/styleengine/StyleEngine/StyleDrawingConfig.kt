/*
 * Holds the drawing settings for styled text: the fill source (a list of solid colors, a two-color
 * gradient or a texture bitmap), the user's transform and effect choices, fields for computed draw
 * output, and the snapping rules applied to rotation and translation. The fill type is derived
 * rather than stored: a texture, or a complete pair of gradient colors, makes the fill non-solid.
 * Both reset methods copy the current gradient pair into the companion defaults before clearing
 * it, so gradientStartColor and gradientEndColor fall back to the last gradient that was reset, on
 * every instance. getPointsFromAngleInRect turns gradAngle into begin and end points for a
 * gradient inside a rectangle.
 */
package com.syritec.macbook.styleengine.StyleEngine

import android.graphics.Bitmap
import android.graphics.Color
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.LineIntersectionPoint
import com.syritec.macbook.styleengine.DataStructure.rotate
import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectType
import com.syritec.macbook.styleengine.Views.Utils.dpToPixel
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class StyleDrawingConfig {
    /**
     * Begin and end points that getPointsFromAngleInRect returns for a gradient.
     */
    data class AnglePoints(val beginPoint: CGPoint, val endPoint: CGPoint)

    var colorTexture: Bitmap? = null
    var debugFrame: Boolean = false

    var gradStartColor: Int? = null
    var gradEndColor: Int? = null
    /**
     * Fraction of a full turn: getPointsFromAngleInRect multiplies it by 360, so 0.25 gives 90
     * degrees.
     */
    var gradAngle = 0F

    var mainColors: MutableList<Int> = mutableListOf()

    /**
     * Reading gives the first entry, or white when the list is empty; writing replaces the whole
     * list with the one value.
     */
    var mainColor: Int
        get() = mainColors.firstOrNull() ?: Color.WHITE
        set(value) {
            mainColors.clear()
            mainColors.add(
                value
            )
        }

    val isGradientColor: Boolean
        get() = gradStartColor != null && gradEndColor != null

    val isColorTexture: Boolean
        get() = colorTexture != null

    /**
     * A single gradient end on its own without a texture still counts as solid, because
     * isGradientColor needs both ends.
     */
    val isSolidColor: Boolean
        get() = !(isColorTexture || isGradientColor)

    var shadowColor: Int = Color.BLACK

    var textureAngle: Float = 0F
    var optimizeForSize = CGSize.zero

    var indicationMode: Boolean = false
    var forceColorInvertedToDstOutMode: Boolean = false

    var tintColor: Int? = null
    var tintAlpha: Float = 0.50F

    val gradLocation = floatArrayOf(0F, 0.2F, 0.8F, 1F)

    var autoLineBreak: Boolean = true

    var standardViewScale = 1.2F
    var minScale = 0.05F
    var maxScale = 3.0F

    var minLayerScale = 0.1F
    var maxLayerScale = 3.0F

    var maxLayerTranslate = 2500F

    /**
     * Saves any set gradient ends as the shared defaults, then clears the solid colors, the
     * gradient pair and the texture.
     */
    fun resetAllColors() {
        mainColors.clear()

        gradStartColor?.let {
            gradientDefaultStartColor = it
        }
        gradEndColor?.let {
            gradientDefaultEndColor = it
        }

        gradStartColor = null
        gradEndColor = null

        colorTexture = null
    }

    /**
     * Same steps as resetAllColors except that mainColors is kept.
     */
    fun resetTextureColors() {
        gradStartColor?.let {
            gradientDefaultStartColor = it
        }
        gradEndColor?.let {
            gradientDefaultEndColor = it
        }

        gradStartColor = null
        gradEndColor = null

        colorTexture = null
    }

    /**
     * Returns white for an empty list, otherwise the entry at the index given by
     * getRandom(mainColors.size).
     */
    fun requestColor(): Int {
        if (mainColors.size <= 0) return Color.WHITE

        val index = getRandom(mainColors.size)

        return mainColors[index]
    }

    /**
     * With zero or one main color, or when targetColor is not in the list, the result is the HSV
     * inversion; otherwise it is another list entry chosen at a random offset from the first
     * occurrence of targetColor.
     */
    fun requestInvertedColor(targetColor: Int): Int {
        var inverted : Int

        if (mainColors.size <= 1) {
            inverted = getInvertedColorFromColor(targetColor)
        } else if (mainColors.size > 1) {
            val check = mainColors.filter { it == targetColor }.firstOrNull()
            if (check != null) {
                // Offsets start at 1 and wrap with the modulo: with 3 colors, the target at index
                // 2 and moveIndex 1, the result is entry (2 + 1) % 3 = 0.
                val moveIndex = getRandom(mainColors.size - 1) + 1
                val indexFrom = mainColors.indexOf(check)
                inverted = mainColors[(indexFrom + moveIndex) % mainColors.size]
            } else {
                inverted = getInvertedColorFromColor(targetColor)
            }
        } else {
            inverted = getInvertedColorFromColor(targetColor)
        }

        return inverted
    }

    /**
     * Keeps hue and saturation and replaces only the brightness (HSV value).
     */
    private fun getInvertedColorFromColor(fromColor: Int): Int {
        val hsv = floatArrayOf(0F, 0F, 0F)
        Color.colorToHSV(fromColor, hsv)

        val unit = 1.0F/3.0F
        val value: Float
        // Outer thirds are mirrored, so 0.9 becomes 0.1. Middle values are pushed to an extreme
        // instead, because mirroring 0.5 would give 0.5 again: 0.6 becomes 0 and 0.4 becomes 1.
        if (hsv[2] < unit || hsv[2] > unit * 2) {
            value = 1.0F - hsv[2]
        } else {
            if (hsv[2] > 0.5) {
                value = 0.0F
            } else {
                value = 1.0F
            }
        }

        return Color.HSVToColor(floatArrayOf(hsv[0], hsv[1], value))
    }

    // ------------ User Draw Output ---------------
    var userAddingShadowBlur = 0F

    var userUseTransparentBG: Boolean = false
    var userRotation = 0F
    /**
     * Backed by textEffect: setting false sets EffectType.None even if a different effect was
     * active.
     */
    var userInvertMode: Boolean
        get() = textEffect == EffectType.Invert
        set(value) {
            if (value) {
                textEffect = EffectType.Invert
            } else {
                textEffect = EffectType.None
            }
        }

    /**
     * Snaps to multiples of 45 degrees when userRotation is within 4.5 degrees of one; otherwise
     * it returns userRotation unchanged.
     */
    val userSnapRotation: Float
        get() {
            if (rotationSplitAngleSnap > 0 && rotationAngleSnap > 0) {
                // toInt truncates toward zero, so offset has the same sign as userRotation.
                val matchSnapAngleCount: Int = (userRotation / rotationSplitAngleSnap).toInt()
                val offset: Float = userRotation - (matchSnapAngleCount * rotationSplitAngleSnap)

                if (rotationSplitAngleSnap - abs(offset) < rotationAngleSnap) {
                    // Near the next multiple, moves away from zero: 88 gives count 1 and offset
                    // 43, and 45 - 43 < 4.5, so the result is 90; -88 gives -90. The next branch
                    // snaps 47 back to 45.
                    return (matchSnapAngleCount * rotationSplitAngleSnap + rotationSplitAngleSnap * if (userRotation > 0F) 1 else -1).toFloat()
                } else if (abs(offset) < rotationAngleSnap) {
                    return (matchSnapAngleCount * rotationSplitAngleSnap).toFloat()
                }
            }

            return userRotation
        }

    /**
     * Each axis of the translation that lies within centerDistanceSnap of zero is set to 0,
     * pulling the text onto the center line.
     */
    val userSnapTranslation: CGPoint
        get () = userTranslation.copy()
                .apply {
                    if (abs(x) <= centerDistanceSnap.x) {
                        x = 0F
                    }
                    if (abs(y) <= centerDistanceSnap.y) {
                        y = 0F
                    }
                }

    var userScale: CGSize = CGSize(1.0F, 1.0F)
    var userTranslation: CGPoint = CGPoint.zero
    var userAlpha: Float = 1F
    var userOverlayAlpha: Float = 1F

    var userAddingShadowOffset = CGSize.zero

    var textEffect: EffectType = EffectType.None
    var user3DRotation = CGPoint.zero

    // ------------ User Draw Output ---------------

    // ------------ Computed Draw Output ---------------
    var outputImageSize = CGSize.zero
    var outputTextSize = CGSize.zero
    var outputTextTranslation = CGPoint.zero
    var outputTextRotation = 0F
    var outputScale = 1F
    var outputTextureColor: Boolean = false
    var outputOpaque: Boolean = false
    var outputGradient: Boolean = false
    var outputTextPointsExpand: List<CGPoint>? = null

    var internalOutputAlpha: Float = 1F
    var internalInvertedAlpha: Float = 1F
    var internalShadow = true
    // ------------ Computed Draw Output ---------------

    var expandSizeView = CGSize(1.3F, 1.3F)

    var maxTextResolution = CGSize(3000F, 3000F)

    /**
     * Falls back to the companion default when no start color is set; the end color below works
     * the same way.
     */
    val gradientStartColor: Int
        get() {
            return gradStartColor ?: gradientDefaultStartColor
        }

    val gradientEndColor: Int
        get() {
            return gradEndColor ?: gradientDefaultEndColor
        }


    /**
     * Rotates the horizontal midline of rect about its center by gradAngle, intersects it with the
     * four edges, and chooses the points where the gradient begins and ends.
     */
    fun getPointsFromAngleInRect(rect: CGRect): AnglePoints {
        val point = CGPoint(rect.x, rect.center.y)
        val point2 = CGPoint(rect.right, rect.center.y)

        val angleDegrees = 360 * gradAngle

        // point and point2 are the ends of the midline before rotation; only they are rotated.
        point.rotate(angleDegrees, rect.center)
        point2.rotate(angleDegrees, rect.center)

        // Edges of the rect as point pairs: left, top, right, bottom
        val l1_top = CGPoint(rect.x, rect.bottom)
        val p1_top = rect.origin
        val l1_right = p1_top.copy()
        val p1_right = CGPoint(rect.right, rect.y)
        val l1_bottom = p1_right.copy()
        val p1_bottom = CGPoint(rect.right, rect.bottom)
        val l1_left = p1_bottom.copy()
        val p1_left = l1_top.copy()

        // LineIntersectionPoint can return null; a null result leaves that end at its default
        // midline point.
        val iPoint_1 = LineIntersectionPoint(point, point2, l1_top, p1_top)
        val iPoint_2 = LineIntersectionPoint(point, point2, l1_right, p1_right)
        val iPoint_3 = LineIntersectionPoint(point, point2, l1_bottom, p1_bottom)
        val iPoint_4 = LineIntersectionPoint(point, point2, l1_left, p1_left)

        // Defaults are the left and right ends of the midline; 0 and 360 degrees keep them
        // unchanged, and 180 swaps them.
        val pointBeginDraw: CGPoint = CGPoint(rect.x, rect.center.y)
        val pointEndDraw: CGPoint = CGPoint(rect.right, rect.center.y)

        if (angleDegrees == 0F || angleDegrees == 360F) {

        } else if (angleDegrees == 180F) {
            // Over Flip
            val tempPoint = pointBeginDraw.copy()

            pointBeginDraw.x = pointEndDraw.x
            pointBeginDraw.y = pointEndDraw.y

            pointEndDraw.x = tempPoint.x
            pointEndDraw.y = tempPoint.y

        } else if (angleDegrees < 90) {
            // From bottom left to top right

            if (iPoint_1 != null && iPoint_2 != null) {
                // Coordinates are combined one at a time: intersections at (0, 80) and (20, 0)
                // give a begin point of (20, 80). Angles below 0 also take this branch.
                pointBeginDraw.x = max(
                    iPoint_1.x,
                    iPoint_2.x
                )
                pointBeginDraw.y = max(
                    iPoint_1.y,
                    iPoint_2.y
                )
            }


            if (iPoint_3 != null && iPoint_4 != null) {
                pointEndDraw.x = min(
                    iPoint_3.x,
                    iPoint_4.x
                )
                pointEndDraw.y = min(
                    iPoint_3.y,
                    iPoint_4.y
                )
            }

        } else if (angleDegrees == 90F) {
            // From bottom to top

            pointBeginDraw.x = pointBeginDraw.x + rect.width / 2
            // At exactly 90 degrees no intersection is used: the begin point moves to the middle
            // of the edge at rect.y and the end point to the middle of the edge at rect.bottom.
            pointBeginDraw.y = rect.y

            pointEndDraw.x = pointEndDraw.x - rect.width / 2
            pointEndDraw.y = rect.bottom
        } else if (angleDegrees > 90 && angleDegrees < 180) {
            // from bottom right to top left

            if (iPoint_2 != null && iPoint_3 != null) {
                // Between 90 and 180 degrees the begin point combines the intersections with the
                // edges at rect.y and rect.right, and the end point combines those with the edges
                // at rect.bottom and rect.x.
                pointBeginDraw.x = min(
                    iPoint_2.x,
                    iPoint_3.x
                )
                pointBeginDraw.y = max(
                    iPoint_2.y,
                    iPoint_3.y
                )
            }
            if (iPoint_4 != null && iPoint_1 != null) {
                pointEndDraw.x = max(
                    iPoint_4.x,
                    iPoint_1.x
                )
                pointEndDraw.y = min(
                    iPoint_4.y,
                    iPoint_1.y
                )
            }
        } else if (angleDegrees > 180 && angleDegrees < 270) {
            // from top right to bottom left

            if (iPoint_3 != null && iPoint_4 != null) {
                // Between 180 and 270 degrees the begin point combines the intersections with the
                // edges at rect.right and rect.bottom, and the end point combines those with the
                // edges at rect.x and rect.y.
                pointBeginDraw.x = min(
                    iPoint_3.x,
                    iPoint_4.x
                )
                pointBeginDraw.y = min(
                    iPoint_3.y,
                    iPoint_4.y
                )
            }

            if (iPoint_1 != null && iPoint_2 != null) {
                pointEndDraw.x = max(
                    iPoint_1.x,
                    iPoint_2.x
                )
                pointEndDraw.y = max(
                    iPoint_1.y,
                    iPoint_2.y
                )
            }
        } else if (angleDegrees == 270F) {
            // At exactly 270 degrees the two edge midpoints are the mirror of the 90 degree case.
            pointBeginDraw.x = pointBeginDraw.x + rect.width / 2
            pointBeginDraw.y = rect.bottom

            pointEndDraw.x = pointEndDraw.x - rect.width / 2
            pointEndDraw.y = rect.y
        } else if (angleDegrees > 270F) {
            // from top left to bottom right

            if (iPoint_4 != null && iPoint_1 != null) {
                // Angles above 360, from gradAngle above 1, also land in this branch.
                pointBeginDraw.x = max(
                    iPoint_4.x,
                    iPoint_1.x
                )
                pointBeginDraw.y = min(
                    iPoint_4.y,
                    iPoint_1.y
                )
            }

            if (iPoint_2 != null && iPoint_3 != null) {
                pointEndDraw.x = min(
                    iPoint_2.x,
                    iPoint_3.x
                )
                pointEndDraw.y = max(
                    iPoint_2.y,
                    iPoint_3.y
                )
            }
        }

        return AnglePoints(pointBeginDraw, pointEndDraw)
    }

    /**
     * Snap thresholds: 5 dp converted by dpToPixel for translation, 4.5 degrees around every 45
     * degree multiple for rotation.
     */
    val centerDistanceSnap: CGPoint = CGPoint(5F.dpToPixel, 5F.dpToPixel)
    val rotationAngleSnap: Double = 4.5
    private val rotationSplitAngleSnap: Int = 45

    companion object {
        /**
         * Single instance shared by callers; the defaults below are shared by every instance and
         * are overwritten by both reset methods.
         */
        val sharedConfig = StyleDrawingConfig()

        var gradientDefaultStartColor = Color.RED
        var gradientDefaultEndColor = Color.BLUE
    }
}
