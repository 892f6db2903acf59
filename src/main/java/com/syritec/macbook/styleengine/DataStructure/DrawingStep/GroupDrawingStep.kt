/*
 * Lays out and recolours an ordered list of child drawing steps as one unit. Layout methods take a
 * start/length range over `steps`, clamp it, and then move, scale or resize each child in it by
 * changing its orgTranslate or orgBound and calling calculateOrgFrame. calculateFrameFrom measures
 * the result between steps, and it also stores `frame` when the range is the whole list. The fit
 * methods for header, block and background images use that measurement to place the text between
 * the images. Alpha, user control, colour, shadow and erasing changes reach every child, and
 * drawing calls each child's draw() in list order.
 */
package com.syritec.macbook.styleengine.DataStructure.DrawingStep

import android.graphics.Canvas
import android.graphics.Paint
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.StyleController.BlockAlignment
import com.syritec.macbook.styleengine.DataStructure.StyleController.TextStyleAlignment
import com.syritec.macbook.styleengine.DataStructure.IsRectangleIntersected
import com.syritec.macbook.styleengine.DataStructure.applyVertexRotate
import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.Extensions.getTextSize
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import kotlin.math.max
import kotlin.math.min

/**
 * A drawing step made of child steps; a child may itself be a GroupDrawingStep, so sizing and
 * colouring calls recurse through nested groups.
 */
class GroupDrawingStep : BaseDrawingStep() {
    var hasBackgroundImage = false
    var hasHeaderImage = false
    var hasFooterImage = false
    var hasBlockImage = false
    var skew = CGSize.zero
    /**
     * Bounding box of the children in their org coordinates. calculateFrameFrom writes it when it
     * measures the whole list, fixHorizontalJustifyWidth resets it to a zero origin, and
     * makeOrgScale scales its size.
     */
    var frame = CGRect.zero
    var skewTranslate = CGPoint.zero

    /**
     * List order is the order in which children are stacked, justified and drawn, and it is the
     * order that every start/length range refers to.
     */
    var steps: MutableList<BaseDrawingStep> = arrayListOf()

    override var userAlpha: Float
        get() = super.userAlpha
        set(value) {
            val oldAlpha = super.userAlpha;
            super.userAlpha = value
            // The base value is stored first; children are updated only when the value actually
            // changes, so setting the same alpha again does not touch them.
            if (oldAlpha == value) return
            for (step in steps) {
                step.userAlpha = value
            }
        }

    override var enableUserControl: Boolean
        get() = super.enableUserControl
        set(value) {
            // Unlike userAlpha, there is no change check: every set is pushed down to all
            // children.
            super.enableUserControl = value
            for (step in steps) {
                step.enableUserControl = value
            }
        }

    /**
     * Joins the non-empty texts of non-image children with single spaces, and uses the texts of
     * image children only when no other child has text. Example: children Text "Hi", Image "logo",
     * Text "there" give "Hi there"; a group holding only Image "logo" gives "logo".
     */
    override val representText: String
        get() {
            var firstPriorityText = ""
            var secondPriorityText = ""
            for (step in steps) {
                if (step is ImageDrawingStep) {
                    val rep = step.representText
                    if (rep.length > 0) {
                        if (secondPriorityText.length > 0) secondPriorityText += " "
                        secondPriorityText += rep
                    }
                    continue
                }

                val rep = step.representText
                if (rep.length > 0) {
                    if (firstPriorityText.length > 0) firstPriorityText += " "
                    firstPriorityText += rep
                    continue
                }
            }
            return if (firstPriorityText.length > 0) firstPriorityText else secondPriorityText
        }

    /**
     * Asks the config for up to 100 inverted colours until one differs from exceptColor or the
     * config returns null. If all 100 match, the step keeps the last one, which equals
     * exceptColor.
     */
    fun requestInvertedColorFor(step: BaseDrawingStep, exceptColor: Int, config: StyleDrawingConfig) {
        val conflictSolvingCount = 100
        for (loop in 0 until conflictSolvingCount) {
            step.invertedColor = config.requestInvertedColor(exceptColor)
            if (step.invertedColor == null || step.invertedColor!! != exceptColor) break
        }
    }

    /**
     * Only the last background image step in the list is handled; the method returns after it. The
     * steps that follow it in the list are marked as lying on a solid background and get inverted
     * colours that differ from the background's target colour.
     */
    fun fixInvertedColorBackgroundInResult(config: StyleDrawingConfig) {
        for (index in steps.indices.reversed()) {
            val step = steps[index]
            if (step is ImageDrawingStep && (step.generatedType == GraphicUnitGeneratedType.background)) {
                // A null `object` or a null flag does not stop here; only an explicit false leaves
                // the colours untouched.
                if (step.`object`?.invertedColor == false) return
                onSolidMainBG = true
                if (step.targetColor == null) step.targetColor = config.requestColor()

                // Only steps after the background, which are drawn after it, are recoloured;
                // earlier steps keep their colours.
                for (secondIndex in index + 1 until steps.size) {
                    val overStep = steps[secondIndex]
                    // Skips the background step itself, in case the same object appears again
                    // later in the list.
                    if (overStep === step) continue
                    overStep.isColorInverted = step.`object`?.invertedColor ?: false
                    overStep.onSolidMainBG = true
                    // A new colour is requested only when the step has none yet or its colour
                    // would match the background.
                    if (step.targetColor == overStep.invertedColor || overStep.invertedColor == null) {
                        requestInvertedColorFor(overStep, step.targetColor!!, config)
                        if (overStep.invertedColor == step.targetColor) {
                            // Reached only when all 100 requests returned the background's target
                            // colour.
                            println("Still Same color ${overStep.representText}")
                        }
                    }

                    if (overStep is GroupDrawingStep) {
                        // Children of a nested group are always given a fresh inverted colour,
                        // whatever colour they had before.
                        for (inner in overStep.steps) {
                            inner.isColorInverted = true
                            requestInvertedColorFor(inner, step.targetColor!!, config)
                        }
                    }
                }
                return
            }
        }
    }

    override fun changeColorTo(color: Int, config: StyleDrawingConfig) {
        super.changeColorTo(color, config)

        for (step in steps) {
            step.changeColorTo(color, config)
            // Children lying on a solid background that already have an inverted colour take the
            // new colour as that inverted colour as well.
            if ((step.onSolidMainBG && step.invertedColor != null)) step.invertedColor = color
        }
    }

    override fun changeColorFromConfig(config: StyleDrawingConfig) {
        super.changeColorFromConfig(config)

        // Children take their colours from the config first, so that linked steps and the
        // background pass below see their final target colours.
        for (step in steps) {
            step.changeColorFromConfig(config)
        }

        for (step in steps) {
            // A linked step that is inverted gets a colour that differs from its partner's target
            // colour; any other linked step copies the partner's target. The `!!` throws if the
            // partner has no target colour at this point.
            val linkStep = step.stepLinker?.get() ?: continue
            if (linkStep.isColorInverted) {
                requestInvertedColorFor(linkStep, step.targetColor!!, config)
            } else {
                linkStep.targetColor = step.targetColor
            }
        }

        // Runs last, so that the colours of steps over the background override what the earlier
        // passes assigned.
        fixInvertedColorBackgroundInResult(config)
    }

    override fun resetErasingData() {
        // Clears this step's erasing data and then each child's, down through nested groups.
        super.resetErasingData()
        for (step in steps) {
            step.resetErasingData()
        }
    }

    override fun changeShadowColorFromConfig(config: StyleDrawingConfig) {
        super.changeShadowColorFromConfig(config)

        for (step in steps) {
            step.changeShadowColorFromConfig(config)
        }
    }

    /**
     * Stacks the range top to bottom. The first step starts just below the step before the range,
     * at that step's orgTranslate.y plus orgBound.height, or at 0 when there is none or it is
     * flagged skipMyBound. Each step is then placed at the running y. Example: from index 0, steps
     * 20 and 30 high are placed at y 0 and 20, and a third would go at 50.
     */
    fun calculateRawVerticalTranslationFrom(st: Int = 0, len: Int = steps.size) {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        var moveY: Float = 0f
        val lstIndex = start - 1
        // The previous step's orgBound height is used here, not its orgFrame height as in the loop
        // below.
        if (lstIndex >= 0 && steps[lstIndex].skipMyBound == false) moveY = steps[lstIndex].orgTranslate.y + steps[lstIndex].orgBound.height

        for (stIndex in (start until (start + length))) {
            val step = steps[stIndex]
            step.orgTranslate.y = moveY
            step.calculateOrgFrame()

            // Split steps advance by their bound and other steps by their frame. Steps flagged
            // skipMyBound are still placed but take up no height.
            if (step is SplitDrawingStep && step.skipMyBound == false) {
                moveY += step.orgBound.height
            } else if (step.skipMyBound == false) {
                moveY += step.orgFrame.height
            }
        }
    }

    /**
     * For each text, image or group step, with a chance of `rate` in 100, pulls it and every later
     * step in the range upward toward the last step left unmoved. The shift is chosen so that the
     * two rotated outlines still do not intersect. Index 0 is never moved, and a moved step never
     * becomes the reference for the next one.
     */
    fun makeOverlapAngledTextWithRate(rate: Int, shiftRate: Int, start: Int = 0, length: Int = steps.size) {
        if (rate <= 0) return
        var start = start
        var length = length
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        var lstStep: BaseDrawingStep? = null
        for (currentIndex in (start until start + length)) {
            val step = steps[currentIndex]
            if (step is TextDrawingStep || step is ImageDrawingStep || step is GroupDrawingStep) {
                if ((currentIndex != 0) && (lstStep != null) && (getRandom(100) < rate)) {
                    val lstPolygon = CGRect(lstStep.orgFrame.origin, lstStep.orgBound).applyVertexRotate(lstStep.orgRotate)

                    var orgShift: Float = 0.0f
                    var shift: Float = 0.0f
                    for (loop in 0 until 4) {
                        // The first try sets aside shiftRate×0.75 of the previous height (0.75
                        // when shiftRate ≤ 0). Example: height 40 and shiftRate 1 give 10 plus
                        // getRandom(30). Later tries start from getRandom(40).
                        var originRate = if (loop == 0) (if (shiftRate > 0) shiftRate * 0.75f else 0.75f) else 1.0f
                        var testShift = ((1.0f - originRate) * lstStep.orgFrame.height) + getRandom(originRate * lstStep.orgFrame.height)
                        // After a failed try the next shift is random up to 75% of the failed one,
                        // so the candidates shrink. If all four tries intersect, shift stays 0 and
                        // nothing moves.
                        if (orgShift != 0f) testShift = getRandom(orgShift)

                        var stNewOrg = step.orgFrame.origin
                        stNewOrg.y -= testShift

                        val stNewPolygon = CGRect(stNewOrg, step.orgBound).applyVertexRotate(step.orgRotate)
                        if (IsRectangleIntersected(lstPolygon, stNewPolygon) == false) {
                            // no overlap left: keep this shift
                            shift = testShift
                            break
                        }
                        orgShift = testShift * 0.75f
                    }
                    // Moving this step together with the rest of the range keeps the spacing among
                    // the later steps.
                    translateResult(CGPoint(0f, -shift), currentIndex, start + length - currentIndex)
                    continue
                }
                lstStep = step
            }
        }
    }

    /**
     * Returns the first index after st that is not a split step, or st when there is none. The
     * exception: when the next index is the last one and that step is a split, that index is
     * returned. Examples: [T, S, T] from 0 gives 2; [T, S] from 0 gives 1; [T, S, S] from 0 gives
     * 0.
     */
    fun getNextIndexOfDrawableStepFromIndex(st: Int): Int {
        var start = st
        start += 1
        if (start >= steps.size) return st
        if (start == steps.size - 1 && steps.lastOrNull() is SplitDrawingStep) return steps.size - 1
        while ((start >= 0) && (start < steps.size) && (steps[start] is SplitDrawingStep)) start += 1
        if (start < steps.size) return start
        return st
    }

    /**
     * Returns lst itself unless it is a split step; in that case it returns the nearest earlier
     * index that is not a split. Returns -1 when lst is out of range or only splits come before
     * it.
     */
    fun getPreIndexOfDrawableStepFromIndex(lst: Int): Int {
        var start = lst
        if (start >= steps.size || start < 0) return -1
        if (steps[start] is SplitDrawingStep) {
            start -= 1
            while ((start >= 0) && (steps[start] is SplitDrawingStep)) start -= 1
            if (start >= 0) return start
            return -1
        }
        return start
    }

    /**
     * Counts text steps and nested groups in the clamped range; nested groups count as one each,
     * whatever they contain.
     */
    fun getNumberOfTextStepFrom(st: Int, len: Int): Int {
        var numberOfTextStep: Int = 0
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        for (stIndex in (start until (start + length))) {
            val step = steps[stIndex]
            if (step is TextDrawingStep || step is GroupDrawingStep) numberOfTextStep += 1
        }
        return numberOfTextStep
    }

    /**
     * Returns the bounding box of the range's org frames. Despite their names, maxY tracks the
     * smallest top and minY the largest bottom. Steps with zero-size frames are skipped, and split
     * steps add only vertical extent. Example: frames (0,0,10,20) and (5,30,10,10) give
     * (0,0,15,40). An empty range gives (10000000, 10000000, -20000000, -20000000).
     */
    fun calculateFrameFrom(st: Int, len: Int): CGRect {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        var minX = 10000000.0f
        var maxX = -10000000.0f
        var minY = -10000000.0f
        var maxY = 10000000.0f
        for (stIndex in start until start + length) {
            val step = steps[stIndex]
            if (step.orgFrame.width == 0f && step.orgFrame.height == 0f) {
                continue
            } else {
                maxY = min(maxY, step.orgFrame.y)
                minY = max(minY, step.orgFrame.y + step.orgFrame.height)
            }

            if (step is SplitDrawingStep) {
            } else {
                minX = min(minX, step.orgFrame.x)
                maxX = max(maxX, step.orgFrame.x + step.orgFrame.width)
            }

        }
        val rect = CGRect(minX, maxY, maxX - minX, minY - maxY)
        // Measuring the whole list also updates `frame`.
        if (start == 0 && length == steps.size) frame = rect
        return rect
    }

    /**
     * Same measurement as calculateFrameFrom, but over userFrame. Split steps, user-hidden steps
     * and zero-size frames are left out entirely. Measuring the whole list also stores the result
     * in this group's userFrame.
     */
    fun calculateChildrenUserFrameFrom(st: Int, len: Int): CGRect {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        var minX = 10000000.0f
        var maxX = -10000000.0f
        var minY = -10000000.0f
        var maxY = 10000000.0f
        for (stIndex in start until start + length) {
            val step = steps[stIndex]
            if (step is SplitDrawingStep || step.userHidden == true) {
                continue
            } else if (step.userFrame.size.width == 0f && step.userFrame.size.height == 0f) {
                continue
            } else {
                maxY = min(maxY, step.userFrame.y)
                minY = max(minY, step.userFrame.y + step.userFrame.height)
                minX = min(minX, step.userFrame.x)
                maxX = max(maxX, step.userFrame.x + step.userFrame.width)
            }
        }
        val rect = CGRect(minX, maxY, maxX - minX, minY - maxY)
        if (start == 0 && length == steps.size) userFrame = rect
        return rect
    }

    fun scaleResult(scaleFactor: Float, st: Int = 0, len: Int = steps.size) {
        // A factor of exactly 1 changes nothing, so the per-step scaling is skipped.
        if (scaleFactor == 1f) return
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        for (stIndex in (start until (start + length))) {
            val step = steps[stIndex]
            step.makeOrgScale(scaleFactor)
        }
    }

    /**
     * Applies the same offset to each step in the clamped range through makeOrgTranslate.
     */
    fun translateResult(p: CGPoint, st: Int = 0, len: Int = steps.size) {
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        for (stIndex in (start until (start + length))) {
            val step = steps[stIndex]
            step.makeOrgTranslate(p)
        }
    }

    fun getVerticalStepsFrom(st: Int, len: Int): MutableList<BaseDrawingStep> {
        TODO()
    }

    fun rotateSteps(steps: List<BaseDrawingStep>, alignBesideStep: Int, length: Int, leftSide: Boolean) {
        TODO()
    }

    fun posXShiftDistance(dis: Float, st: Int, len: Int) {
        TODO()
    }

    /**
     * Widens each multi-character text step's text box to `width` and centres its text in it.
     * orgBound takes the new box when it equalled the old one; otherwise it grows by the same
     * amount, which keeps any margin. Example: box 80 to 100 with orgBound 90 gives orgBound 110.
     * orgTranslate.x moves left by 10 so the step stays centred.
     */
    fun fixJustifyWidth(width: Float, st: Int = 0, len: Int = steps.size) {
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        for (index in (start until (start + length))) {
            val step = steps[index]
            if (step is TextDrawingStep) {
                // Text of one character or less is not widened, only centred within `width`.
                if (step.text.length <= 1) {
                    step.translateTextWithAlignment(TextStyleAlignment.center, 0f, width)
                    continue
                }
                val stepBound = step.textBound
                step.textBound = CGSize(width, step.textBound.height)
                if (stepBound == step.orgBound) {
                    step.orgBound = step.textBound
                } else {
                    step.orgBound = CGSize(step.orgBound.width + step.textBound.width - stepBound.width, step.orgBound.height + step.textBound.height - stepBound.height)
                }
                step.orgTranslate = CGPoint(step.orgTranslate.x - (width - stepBound.width) * 0.5f, step.orgTranslate.y)
                step.calculateOrgFrame()
                step.translateTextWithAlignment(TextStyleAlignment.center, 0f, width)
            }
            // A nested group spreads its own children across the width and is then centred.
            if (step is GroupDrawingStep) {
                step.fixHorizontalJustifyWidth(width, TextStyleAlignment.justify)
                step.translateTextWithAlignment(TextStyleAlignment.center, 0f, width)
            }
        }
    }

    /**
     * Scales each text step so that it matches the width of the whole range, which is measured
     * once before the loop, so every step uses the same target width. Flat text scales its font
     * size and text box. Example: range 200, box 100 and factor 1 double the font, and
     * orgTranslate.x moves left by 50. Curved text is scaled as a whole step instead.
     */
    fun fixFontForJustifyWidthFrom(st: Int = 0, len: Int = steps.size) {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        val rect = calculateFrameFrom(start, length)
        for (index in (start until (start + length))) {
            val step = steps[index]
            if (step is TextDrawingStep) {
                val oldStepWidth = rect.width
                val stepBound = step.textBound

                if (step.curveText == 0f) {
                    val scaleRate = rect.width / step.textBound.width * step.scaleAfterAligmentResize
                    step.newFontSize *= scaleRate
                    step.textBound *= scaleRate
                    if (stepBound == step.orgBound) {
                        step.orgBound = step.textBound.copy()
                    } else {
                        step.orgBound = CGSize(step.orgBound.width + step.textBound.width - stepBound.width, step.orgBound.height + step.textBound.height - stepBound.height)
                    }
                } else {
                    step.makeOrgScale(rect.width / step.orgBound.width * step.scaleAfterAligmentResize)
                }

                step.orgTranslate.x -= ((oldStepWidth - stepBound.width) * 0.5f)
                step.calculateOrgFrame()
                step.translateTextWithAlignment(TextStyleAlignment.center, 0f, rect.width)
            } else if (step is ImageDrawingStep) {
                step.calculateOrgFrame()
                step.translateTextWithAlignment(TextStyleAlignment.center, 0f, rect.width)
            } else if (step is GroupDrawingStep) {
                step.fixHorizontalJustifyWidth(rect.width, TextStyleAlignment.resizeJustify)
                step.calculateOrgFrame()
                step.scaleResult(rect.width / step.orgFrame.width)
                step.orgBound = step.calculateFrame().size
                step.calculateOrgFrame()
                step.translateTextWithAlignment(TextStyleAlignment.center, 0f, rect.width)
            }
        }
    }

    /**
     * Spreads the range across `width`, left to right from the range's current x, with equal gaps;
     * returns false and changes nothing when there are fewer than two slots. Each step counts as
     * one slot, and each left- or right-aligned block image counts as two. Example: width 300 and
     * widths 50, 60 and 70 give a gap of 60 and x offsets 0, 110 and 230.
     */
    fun fixHorizontalJustifyWidth(width: Float, alg: TextStyleAlignment, st: Int = 0, len: Int = steps.size): Boolean {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        var numberOfStepToTranslate: Int = 0
        val fixedWidthList = mutableListOf<BaseDrawingStep>()
        for (index in (start until (start + length))) {
            val step = steps[index]
            if (step.disableHorizontalTranslate) continue
            numberOfStepToTranslate += 1
            // The extra slot leaves room for the step linked to a left- or right-aligned block
            // image.
            if (step is ImageDrawingStep && (step.blockAlignmented == BlockAlignment.left || step.blockAlignmented == BlockAlignment.right)) {
                numberOfStepToTranslate += 1
            }
        }
        if (numberOfStepToTranslate <= 1) return false
        val rect = calculateFrameFrom(start, length)


        var consumedWidth = 0f
        for (index in (start until (start + length))) {
            val step = steps[index]
            if (step.disableHorizontalTranslate) continue

            consumedWidth += step.orgFrame.width
            if (step is ImageDrawingStep && (step.blockAlignmented == BlockAlignment.left || step.blockAlignmented == BlockAlignment.right)) {
                val linkStep = step.stepLinker?.get()
                if (linkStep != null) {
                    // That linked step's width counts as used, and it is placed even when it is
                    // flagged disableHorizontalTranslate.
                    consumedWidth += linkStep.orgFrame.width
                    fixedWidthList.add(linkStep)
                }
            }
        }

        var shiftX = rect.x
        var shiftDelta = (width - consumedWidth) / (numberOfStepToTranslate - 1)
        // resizeJustify uses the mean space width of the text steps' paints as the gap (a range
        // without text steps keeps the gap above), and afterwards scales the whole range to width.
        if (alg == TextStyleAlignment.resizeJustify) {
            var spaceSizeSum = 0f
            var numberOfSpace = 0f
            for (index in (start until (start + length))) {
                val step = steps[index]
                if (step is TextDrawingStep) {
                    numberOfSpace += 1f
                    spaceSizeSum += step.paint.getTextSize(" ").width
                }
            }
            if (numberOfSpace > 0f) shiftDelta = spaceSizeSum / numberOfSpace
        }

        for (index in (start until (start + length))) {
            val step = steps[index]
            // Fixed steps are skipped unless they are the linked partner of a left- or
            // right-aligned block image; those are placed in list order along with the rest.
            if (step.disableHorizontalTranslate && !fixedWidthList.contains(step)) continue

            val stepBound = step.orgFrame
            step.orgTranslate.x = shiftX
            step.calculateOrgFrame()
            shiftX += step.orgFrame.width + shiftDelta

            if (step is ImageDrawingStep) {
                val linkStep = step.stepLinker?.get()
                if (linkStep != null) {
                    // For other block alignments, the linked step follows its image by the same x
                    // offset instead of taking its own slot.
                    if ((step.blockAlignmented == BlockAlignment.none || step.blockAlignmented == BlockAlignment.top || step.blockAlignmented == BlockAlignment.bottom)) {
                        linkStep.makeOrgTranslate(CGPoint(step.orgFrame.x - stepBound.x, 0f))
                    }
                }
            }
        }

        // The group takes `width` as its own width and moves left by half the growth, so its
        // centre stays put. Its frame is then set from the recomputed orgFrame at origin (0, 0).
        val oldSizeOfTheThisGroup = orgBound.copy()
        if (alg == TextStyleAlignment.resizeJustify) {
            scaleResult(width / calculateFrameFrom(start, length).size.width, start, length)
        }
        orgBound = CGSize(width, orgBound.height)
        orgTranslate = CGPoint(orgTranslate.x - (width - oldSizeOfTheThisGroup.width) * 0.5f, orgTranslate.y)
        calculateOrgFrame()
        frame = CGRect(0.0f, 0.0f, orgFrame.size)
        return true
    }

    /**
     * Returns, for the first background image in the range, the smaller of its text box's width
     * and height ratios to rct. Example: box 100×50 in 200×200 gives 0.25. Returns 1 when the
     * range has no background image.
     */
    fun getTextWithImageScaleOfTextSize(rct: CGSize, st: Int = 0, len: Int = steps.size): Float {
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        for (index in (start until (start + length))) {
            val step = steps[index]

            when (step) {
                is ImageDrawingStep -> {
                    when (step.generatedType) {
                        GraphicUnitGeneratedType.background -> {
                            return min(step.textBound.width / rct.width, step.textBound.height / rct.height)
                        }
                        else -> {}
                    }
                }
            }
        }

        return 1f
    }

    /**
     * Fits the text after the first header image into that header's text box. It looks for a
     * footer from the end back to the header, shrinks the text between them to the box width, and
     * centres it on the box with textShift added. It then places the footer: aligned to the
     * header's x when the footer is linked back to it, or centred under the header. The method
     * returns after the first step it fits.
     */
    fun fixHeaderImageOfTextFrame(rct: CGRect, sz: CGSize, st: Int = 0, len: Int = steps.size) {
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        var headerIndex = -1
        for (index in (start until (start + length))) {
            val step = steps[index]

            when (step) {
                is ImageDrawingStep -> {
                    if (headerIndex == -1) {
                        if (step.generatedType == GraphicUnitGeneratedType.header) {
                            headerIndex = index
                        } else {
                            continue
                        }
                    }

                    // When the box is at least as wide as the image, this step is skipped and the
                    // next image step in the range is tried in its place, with headerIndex still
                    // pointing at the header.
                    if (step.textBound.width >= step.imageBound.width) continue

                    // finding footer
                    var footer: ImageDrawingStep? = null
                    var footerIndex = -1
                    for (fIndex in (index until (start + length)).reversed()) {
                        val fStep = steps[fIndex]

                        when (fStep) {
                            is ImageDrawingStep -> {
                                if (fStep.generatedType == GraphicUnitGeneratedType.footer) {
                                    footer = fStep
                                    footerIndex = fIndex
                                    break
                                }
                            }
                        }
                    }
                    // The text runs from just after the header up to the footer, or to the end of
                    // the range when there is no footer.
                    val eof = if (footerIndex != -1) footerIndex else start + length

                    var oldTextShift = step.textShift
                    var oldTextSize = step.textBound
                    val testRect = calculateFrameFrom(headerIndex + 1, eof - headerIndex - 1)
                    var scale = step.textBound.width / testRect.width
                    // A header with no text width falls back to the footer's text box and shift
                    // when the footer has one; otherwise the text is left at its size.
                    if (scale == 0f) {
                        if (footer != null && footer.textBound.width != 0f) {
                            oldTextSize = footer.textBound
                            oldTextShift = footer.textShift
                            scale = footer.textBound.width / testRect.width
                        } else {
                            scale = 1f // no scaling for header text
                        }
                    }
                    // Text is only ever shrunk to fit, never enlarged.
                    if (scale < 1.0f) {
                        scaleResult(scale, headerIndex + 1, eof - headerIndex - 1)
                    }

                    val tempTestRect = calculateFrameFrom(headerIndex + 1, eof - headerIndex - 1)
                    // Example: header frame x 0 and width 200, a box 100 wide and text 80 wide put
                    // the text at x 60, that is 50 to reach the box plus 10 to centre within it.
                    var testOrg = CGPoint(step.orgFrame.x + (step.orgFrame.width - oldTextSize.width) * 0.5f, tempTestRect.y)
                    testOrg.x += ((oldTextSize.width - tempTestRect.width) * 0.5f)
                    translateResult(CGPoint(testOrg.x - tempTestRect.x + oldTextShift.x, testOrg.y - tempTestRect.y + oldTextShift.y), headerIndex + 1, eof - headerIndex - 1)


                    if (scale < 1.0f && footer != null) {
                        // When the text shrank, the footer's position is scaled by the same
                        // factor.
                        footer.orgTranslate = CGPoint(footer.orgTranslate.x * scale, footer.orgTranslate.y * scale)
                        footer.calculateOrgFrame()
                    }

                    if (footer != null && footer.linkedBack == step) {
                        footer.orgTranslate.x = step.orgTranslate.x
                        return
                    }

                    val testHeaderCenterX = step.orgFrame.x + step.orgFrame.width * 0.5f
                    if (footer != null) {
                        footer.orgTranslate.x = testHeaderCenterX - footer.orgFrame.width * 0.5f
                        footer.calculateOrgFrame()
                    }

                    return
                }
            }
        }
    }

    /**
     * Fits the text around the first block image, taking the first header and footer images as its
     * limits. The text is scaled into the block's text box, the block is placed beside or at the
     * edge of it, and the span is re-centred. Later steps are then moved to follow the span.
     */
    fun fixBlockImageOfTextFrame(rct: CGRect, sz: CGSize, st: Int = 0, len: Int = steps.size) {
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        var block: ImageDrawingStep? = null
        var headerStep: BaseDrawingStep? = null
        var footerStep: BaseDrawingStep? = null
        var blockIndex = -1
        var headerIndex = -1
        var footerIndex = -1
        for (index in (start until (start + length))) {
            val step = steps[index]
            if (step !is ImageDrawingStep) continue

            if (headerIndex == -1 && step.generatedType == GraphicUnitGeneratedType.header) {
                headerIndex = index
                headerStep = step
            }

            if (blockIndex == -1 && step.generatedType == GraphicUnitGeneratedType.block) {
                blockIndex = index
                block = step
            }

            if (footerIndex == -1 && step.generatedType == GraphicUnitGeneratedType.footer) {
                footerIndex = index
                footerStep = step
            }
        }
        if (block == null || blockIndex == -1) return

        // The text starts after the header unless the block includes it. Without the footer, the
        // text ends two steps before the footer.
        var soh = if (block.blockContainsHeader == false) headerIndex + 1 else headerIndex
        var eof = if (block.blockContainsFooter == false) footerIndex - 2 else footerIndex

        // A block found directly before a header it does not include is moved two places later,
        // behind the header and the step after it, and the text then starts after that.
        if (block.blockContainsHeader == false && blockIndex == headerIndex - 1) {
            steps.removeAt(blockIndex)
            steps.add(blockIndex + 2, block)
            soh = headerIndex + 2
        }

        if (headerIndex == -1) soh = blockIndex + 1
        if (footerIndex == -1) eof = start + length - 1

        val testRect = calculateFrameFrom(soh, eof - soh + 1)
        val testSize = CGSize.zero
        // The target size comes from the block's text box; a zero text height falls back to the
        // image height, and a zero text width falls back to the text width minus the image width.
        if (block.textBound.height != 0f) {
            testSize.height = block.textBound.height
        } else {
            testSize.height = block.imageBound.height
        }

        if (block.textBound.width != 0f) {
            testSize.width = block.textBound.width
        } else {
            testSize.width = testRect.width - block.imageBound.width
        }

        var scale = min(testSize.width / testRect.width, testSize.height / testRect.height)
        // A non-positive fit factor stops the method before anything is scaled or moved.
        if (scale <= 0f) return

        // When a header exists, the rest runs only if the block was found directly before it.
        if (headerStep != null && headerIndex - 1 != blockIndex) return

        scaleResult(scale, soh, eof - soh + 1)
        var testRect2 = calculateFrameFrom(soh, eof - soh + 1)
        // The text without its last two steps is fitted to the footer's text width, centred on the
        // footer, and the last two steps move by the height change.
        if (!block.blockContainsHeader && block.blockContainsFooter) {
            val testThis = calculateFrameFrom(soh, eof - soh - 1)
            val footerImage = footerStep as? ImageDrawingStep
            if (footerImage != null) {
                val oldFooterWidth = footerImage.textBound.width
                scale = oldFooterWidth / testThis.width
                if (scale < 1.0f) {
                    scaleResult(scale, soh, eof - soh - 1)
                    val relayoutTestThis = calculateFrameFrom(soh, eof - soh - 1)
                    val testOrgX = footerImage.orgFrame.x + footerImage.orgFrame.width * 0.5f - relayoutTestThis.width * 0.5f
                    translateResult(CGPoint(testOrgX - relayoutTestThis.x, 0.0f), soh, eof - soh - 1)

                    translateResult(CGPoint(0.0f, relayoutTestThis.height - testThis.height), eof - 1, 2)
                }
            }
            testRect2 = calculateFrameFrom(soh, eof - soh + 1)
        }

        // place the block image beside the text for left/right alignment, otherwise at the text's left edge
        val blockX = when (block.blockAlignmented) {
            // A left block goes to the left of the text, less its text shift; a right block starts
            // at the text's right edge.
            BlockAlignment.left -> testRect2.x - block.imageBound.width - block.textShift.x
            BlockAlignment.right -> testRect2.right - block.textShift.x
            else -> testRect2.x
        }
        // The block is centred vertically on the text.
        block.orgTranslate = CGPoint(blockX, testRect2.y + (testRect2.height - block.imageBound.height) * 0.5f - block.textShift.y)
        block.orgBound = block.imageBound
        block.calculateOrgFrame()

        var testRect3 = calculateFrameFrom(soh - 1, eof - (soh - 1) + 1)
        // The span from the step before the text through its end moves left by half of how much
        // the original text is wider than the span, and its top moves to the original text's top.
        // Example: widths 200 and 150 move it left by 25.
        translateResult(CGPoint(testRect.x - (testRect.x + (testRect.width - testRect3.width) * 0.5f), testRect.origin.y - testRect3.origin.y), soh - 1, eof - (soh - 1) + 1)

        testRect3 = calculateFrameFrom(soh - 1, eof - (soh - 1) + 1)
        // 1e20 marks that no limit has been found yet. The header's text width is tried first, and
        // the footer's only when the header set no limit. With neither, the span keeps its size.
        scale = 1e20f
        val headerImageStep = headerStep as? ImageDrawingStep
        if (block.blockContainsHeader == false && headerImageStep != null && headerImageStep.textBound.width != 0f) {
            scale = min(scale, headerImageStep.textBound.width / testRect3.width)
        }

        val footerImageStep = footerStep as? ImageDrawingStep
        if (block.blockContainsFooter == false && scale >= 1e19f && footerImageStep != null && footerImageStep.textBound.width != 0f) {
            scale = min(scale, footerImageStep.textBound.width / testRect3.width)
        }

        if (scale > 1e19f) scale = 1f
        if (scale != 1f) scaleResult(scale, soh - 1, eof - (soh - 1) + 1)

        testRect3 = calculateFrameFrom(soh - 1, eof - (soh - 1) + 1)
        if (!block.blockContainsHeader) {
            // When the header is separate, the span is centred again on the original text's
            // centre.
            val testX = testRect.center.x - testRect3.width * 0.5f
            translateResult(CGPoint(testX - testRect3.x, testRect.y - testRect3.y), soh - 1, eof - (soh - 1) + 1)
            testRect3 = calculateFrameFrom(soh - 1, eof - (soh - 1) + 1)
        }


        var yShift: Float = 0f
        var xShift: Float = 0f
        if (block.blockContainsFooter == false && footerStep != null) {
            // When the footer is separate, the steps after the text move so that the first of them
            // starts at the span's bottom.
            if (footerIndex != -1 && eof + 1 < steps.size) {
                yShift = testRect3.bottom - steps[eof + 1].orgFrame.y
            }
        }

        if (block.blockContainsHeader == true && block.blockContainsFooter == false) {
            // When the block includes the header but not the footer, the steps after the text are
            // centred horizontally under the span.
            val headerFrame = calculateFrameFrom(eof + 1, steps.size - (eof + 1))
            xShift = testRect3.center.x - headerFrame.width * 0.5f - headerFrame.x
        }

        translateResult(CGPoint(xShift, yShift), eof + 1, steps.size - (eof + 1))
    }

    /**
     * For the first background image in the range: the image is scaled so its width matches sz,
     * the content is scaled to fit the image's text box against rct, and the content is centred in
     * the image plus textShift. The image is then placed at rct's origin. Example: image 300×200,
     * content 200×100 and rct origin (10,10) put the content at (60,60).
     */
    fun fixBackgroundImageOfTextFrame(rct: CGRect, sz: CGSize, st: Int = 0, len: Int = steps.size) {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        for (index in (start until (start + length))) {
            val step = steps[index]

            if (step is ImageDrawingStep) {
                when (step.generatedType) {
                    GraphicUnitGeneratedType.background -> {
                        step.makeOrgScale(sz.width / step.imageBound.width)

                        val scale = min(step.textBound.width / rct.size.width, step.textBound.height / rct.size.height)
                        scaleResult(scale, start, length)
                        // Scaling the whole range includes the background image itself, so this
                        // step undoes that scaling for the image alone.
                        step.makeOrgScale(1f / scale)

                        // A trailing split step is left out of the measurement, but the whole
                        // range is still moved.
                        val rect = calculateFrameFrom(start, length - if (start <= (start + length - 1) && (start + length - 1) < steps.size && steps[(start + length - 1)] is SplitDrawingStep) 1 else 0)
                        var finalOrigin = CGPoint((step.imageBound.width - rect.size.width) * 0.5f + step.textShift.x, (step.imageBound.height - rect.size.height) * 0.5f + step.textShift.y)
                        finalOrigin = CGPoint(rct.origin.x + finalOrigin.x, rct.origin.y + finalOrigin.y)

                        translateResult(CGPoint(finalOrigin.x - rect.origin.x, finalOrigin.y - rect.origin.y), start, length)

                        step.orgTranslate = rct.origin
                        step.orgBound = step.imageBound
                        step.calculateOrgFrame()
                        break
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Raises every step in the range to the height of the tallest one by scaling it. Each later
     * step in the range moves right by however much the scaled step's width grew. Text steps with
     * a text background count toward the tallest height but are never scaled.
     */
    fun fixSizeOfImageTextToTheSameHeightFrom(st: Int = 0, len: Int = steps.size) {
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        var heightOfStep: Float = 0f
        for (index in (start until (start + length))) {
            val step = steps[index]
            heightOfStep = max(step.orgFrame.size.height, heightOfStep)
        }

        for (index in (start until (start + length))) {
            val step = steps[index]

            if ((step as? TextDrawingStep)?.backgroundOfText != null) continue
            // The 0.1 tolerance keeps steps that are already at the height from being rescaled
            // over rounding differences.
            if (step.orgFrame.size.height >= heightOfStep - 0.1f) continue

            val scaleRate = heightOfStep / step.orgFrame.size.height
            val oldSize = step.orgFrame
            step.makeOrgScale(scaleRate)
            val translateX = step.orgFrame.size.width - oldSize.size.width
            val translateP = CGPoint(translateX, 0.0f)
            translateResult(translateP, index + 1, start + length - (index + 1))
        }
    }

    fun translateTextWithAlignment(alg: TextStyleAlignment, width: Float, st: Int = 0, len: Int = steps.size) {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        for (stIndex in (start until (start + length))) {
            val step = steps[stIndex]
            // Each step gets its position in the range as a fraction. Example: four steps get
            // 0.25, 0.5, 0.75 and 1. Text steps also remember the alignment.
            var rate = (stIndex - start + 1).toFloat() / (length).toFloat()
            step.translateTextWithAlignment(alg, rate, width)
            if (step is TextDrawingStep) step.alignment = alg
        }
    }

    /**
     * Despite the name, moves each movable step vertically. Its height, extended to cover its
     * linked step, is compared with the range height, and the step and its linked step both move
     * down by half the difference. Example: range height 100 and step height 40 move both down by
     * 30.
     */
    fun horizontalCentralizeFrom(st: Int = 0, len: Int = steps.size) {
        var start = st
        var length = len
        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        val rect = calculateFrameFrom(start, length)
        for (index in (start until (start + length))) {
            val step = steps[index]
            if (step.disableHorizontalTranslate) continue

            val stepFrame = step.orgFrame
            var maxY: Float = stepFrame.origin.y
            var minY: Float = stepFrame.origin.y + stepFrame.size.height
            val linkStep = step.stepLinker?.get()
            if (linkStep != null) {
                maxY = min(maxY, linkStep.orgFrame.origin.y)
                minY = max(minY, linkStep.orgFrame.origin.y + linkStep.orgFrame.size.height)
            }
            stepFrame.origin.y = maxY
            stepFrame.size.height = minY - maxY

            step.makeOrgTranslate(CGPoint(0f, (rect.height - stepFrame.height) * 0.5f))
            step.stepLinker?.get()?.makeOrgTranslate(CGPoint(0f, ((rect.size.height - stepFrame.size.height) * 0.5f)))
        }
    }

    fun translateTextToEdge(alg: BlockAlignment, simsize: CGSize, st: Int = 0, len: Int = steps.size) {
        var start = st
        var length = len
        // Measures before the range is clamped; calculateFrameFrom clamps the same way itself.
        val rect = calculateFrameFrom(start, length)

        // Left and right alignment stop early when the range already touches that edge; top and
        // bottom always translate.
        if (alg == BlockAlignment.left && rect.x == 0f) return
        if (alg == BlockAlignment.right && rect.right == simsize.width) return

        if (start < 0) start = 0
        if (start + length > steps.size) length = steps.size - start

        for (index in (start until (start + length))) {
            val step = steps[index]

            when (alg) {
                BlockAlignment.left -> {
                    step.makeOrgTranslate(CGPoint(-rect.x, 0f))
                }
                BlockAlignment.right -> {
                    step.makeOrgTranslate(CGPoint(simsize.width - rect.right, 0f))
                }
                BlockAlignment.top -> {
                    step.makeOrgTranslate(CGPoint(0f, -rect.y))
                }
                BlockAlignment.bottom -> {
                    step.makeOrgTranslate(CGPoint(0f, simsize.height - rect.bottom))
                }
                else -> {}
            }
        }
        // Remeasured after the move; for the whole list this also updates `frame`.
        calculateFrameFrom(start, length)
    }

    fun translateTextToCenterOfSize(simsize: CGSize, st: Int = 0, len: Int = steps.size) {
        var rect = calculateFrameFrom(st, len)

        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        // A single offset centres the range's bounding box in simsize. Example: simsize 400×300
        // and box (10,20,200,100) give (90,80).
        var translate = CGPoint((simsize.width - rect.width) * 0.5f - rect.x, (simsize.height - rect.height) * 0.5f - rect.y)

        for (index in (start until (start + length))) {
            val step = steps[index]
            step.makeOrgTranslate(translate)
        }
    }

    fun setShadowOffset(sz: CGSize, blur: Float, color: Int, st: Int = 0, len: Int = steps.size) {
        var start = st
        if (start < 0) start = 0
        val length = if (start + len > steps.size) steps.size - start else len

        for (index in (start until (start + length))) {
            val step = steps[index]

            // Every step in the clamped range takes the same offset, blur and colour.
            step.shadowOffset = sz
            step.shadowBlur = blur
            step.shadowColor = color
        }
    }

    /**
     * Measures every child and so also updates `frame`.
     */
    fun calculateFrame(): CGRect = calculateFrameFrom(0, steps.size)

    /**
     * Measures every child's userFrame and so also updates this group's userFrame.
     */
    fun calculateChildrenUserFrame(): CGRect = calculateChildrenUserFrameFrom(0, steps.size)

    override fun makeOrgScale(scale: Float) {
        // Children are scaled first, then the group's frame size, with the frame origin kept, then
        // the base step.
        scaleResult(scale)
        frame = CGRect(frame.origin, frame.width * scale, frame.height * scale)
        super.makeOrgScale(scale)
    }

    override fun actualDrawOn(canvas: Canvas, paint: Paint) {
        // Each child draws through its own draw(), in list order; the canvas and paint given here
        // are not passed on.
        for (step in steps) {
            step.draw()
        }
    }
}
