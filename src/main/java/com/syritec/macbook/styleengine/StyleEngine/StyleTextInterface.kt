/*
 * Lays out a string as a group of drawing steps, using text blocks picked from a controller.
 * drawText splits the text, and merges short words when the config asks for it, then asks
 * blockController for blocks one at a time. Each text block draws a slice of the words into the
 * shared GroupDrawingStep, and scaleAndArrangeText at once scales, aligns and re-anchors that
 * slice. When the words run out, the whole group is fitted to the simulation or optimize size,
 * centred, given shadow settings and skewed. setValueForKey converts keyed values for the block
 * and skew controllers, and initData restores each setting.
 */
package com.syritec.macbook.styleengine.StyleEngine

import android.content.Context

import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.SplitDrawingStep
import com.syritec.macbook.styleengine.DataStructure.StyleBlock.StyleBaseBlock
import com.syritec.macbook.styleengine.DataStructure.StyleBlock.StyleTextBlock
import com.syritec.macbook.styleengine.DataStructure.StyleController.BlockAlignment
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleController
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.StyleSize
import com.syritec.macbook.styleengine.DataStructure.StyleController.TextStyleAlignment
import com.syritec.macbook.styleengine.DataStructure.StyleString
import com.syritec.macbook.styleengine.DataStructure.splitToArrayWithConfig
import com.syritec.macbook.styleengine.DataStructure.mergeWords
import com.syritec.macbook.styleengine.DataStructure.length
import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.min

class StyleTextInterface : KeyValueSetObject() {
    override var name: String? = null
    /**
     * The area in which text is fitted and centred. The property default is 300x400 raw units,
     * while initData converts the same numbers from dp to pixels.
     */
    var simulationSize: CGSize = CGSize(300f, 400f)
    /**
     * Multiplied into the final whole-group scale in scaleAndFineTuning, so 1.2 enlarges the
     * fitted result by 20%.
     */
    var globalScale: Float = 1f
    /**
     * Applied to the whole group, together with shadowBlur, at the end of scaleAndFineTuning.
     */
    var shadowOffset: CGSize = CGSize.zero
    var shadowBlur = 0f
    var version: Float = 1.0f

    /**
     * Passed with mergeThresholdCharWordRate to mergeWords, and only when the drawing config
     * enables autoLineBreak.
     */
    var thresholdCharInWords = 3
    var mergeThresholdCharWordRate = 35
    /**
     * Supplies the blocks that drawText requests one by one; replacing it through setValueForKey
     * also refines it to StyleTextBlock.
     */
    var blockController = StyleController()

    /**
     * Each controller supplies one skew component for the finished group; both are seeded with 0,
     * so a fresh instance applies no skew.
     */
    var skewYController = StyleSize()
    var skewXController = StyleSize()

    /**
     * Returns the smaller of the width and height ratios needed to reach simSize, treating a
     * difference of at most 0.2 as a match (ratio 1). Example: a 600x200 frame against 300x400
     * gives 0.5 and 2.0, so 0.5 is returned and the frame fits in both directions.
     */
    private fun getSuitableScaleFromRect(frame: CGRect, simSize: CGSize): Float {
        var scale = 1.0f
        if (abs(frame.width - simSize.width) > 0.2f) {
            scale = simSize.width / frame.width
        }
        var yScale = 1.0f
        if (abs(frame.height - simSize.height) > 0.2f) {
            yScale = simSize.height / frame.height
        }
        return min(scale, yScale)
    }

    /**
     * Width-only fit: a frame 150 wide against 300 gives 2.0, and widths within 0.2 of each other
     * give 1.
     */
    private fun getSuitableScaleToFitWidth(frame: CGRect, simWidth: Float): Float {
        return when {
            abs(frame.width - simWidth) > 0.2f -> simWidth / frame.width
            else -> 1.0f
        }
    }

    /**
     * Scales the steps st..st+len to the target size, centres them, applies shadows and returns
     * the resulting frame; with the defaults it covers the whole group.
     */
    private fun scaleAndFineTuning(res: GroupDrawingStep, config: StyleDrawingConfig, st: Int = 0, len: Int = res.steps.size): CGRect {
        // A trailing split step is dropped only on a whole-group pass, so the measured frame ends
        // at the last drawn step.
        if (st == 0 && len == res.steps.size) {
            res.steps.lastOrNull()?.let {
                if (it is SplitDrawingStep) res.steps.remove(it)
            }
        }
        val rect = res.calculateFrameFrom(st, len)
        var scale = getSuitableScaleFromRect(rect, simulationSize)
        // A non-zero optimizeForSize in the config takes precedence over the simulation size as
        // the fit target.
        if (config.optimizeForSize != CGSize.zero) {
            scale = getSuitableScaleFromRect(rect, config.optimizeForSize)
        }

        scale *= globalScale

        // Scaling comes before centring so the centring works on the final size.
        res.scaleResult(scale, st, len)
        res.translateTextToCenterOfSize(simulationSize, st, len)
        res.setShadowOffset(shadowOffset)
        res.setShadowBlur(shadowBlur)
        res.shadowColor = config.shadowColor
        res.setShadowOffset(shadowOffset, shadowBlur, config.shadowColor)

        return res.calculateFrameFrom(st, len)
    }

    /**
     * Copies the controllers' requested sizes into the group's skew; when both are zero, the
     * group's skew is left untouched.
     */
    private fun skewResult(res: GroupDrawingStep, config: StyleDrawingConfig) {
        val skewW = skewXController.requestSize().toFloat()
        val skewH = skewYController.requestSize().toFloat()
        val sW = abs(skewW)
        if (sW == 0.0f && abs(skewH) == 0.0f) return
        res.skew = CGSize(skewW, skewH)
    }

    /**
     * Fits the steps just drawn by one text block (st..st+len) to the simulation width, applies
     * the block's requested alignment, then restores the range's original top edge. Non-text
     * blocks are ignored.
     */
    private fun scaleAndArrangeText(res: GroupDrawingStep, tblock: StyleBaseBlock, st: Int = 0, len: Int = res.steps.size) {
        if (tblock !is StyleTextBlock) return
        res.calculateRawVerticalTranslationFrom(st, len)
        var rect = res.calculateFrameFrom(st, len)
        // The top before any scaling, used at the end to shift the range back vertically.
        val locY = rect.y

        var scale = getSuitableScaleToFitWidth(rect, simulationSize.width)
        // The alignment is requested once and decides both the scaling path and the edge placement
        // below.
        val alignment = tblock.algCtrl.requestAnAlignment()
        when (alignment) {
            TextStyleAlignment.left, TextStyleAlignment.right, TextStyleAlignment.center,
            TextStyleAlignment.justify, TextStyleAlignment.tuningJustify, TextStyleAlignment.random -> {
                res.scaleResult(scale, st, len)
                res.translateTextWithAlignment(alignment, simulationSize.width, st, len)
                rect = res.calculateFrameFrom(st, len)
                // For justified text the line width is fixed to the measured frame width, so
                // vertical positions are recomputed afterwards.
                if (alignment == TextStyleAlignment.justify || alignment == TextStyleAlignment.tuningJustify) {
                    res.fixJustifyWidth(rect.width, st, len)
                    res.calculateRawVerticalTranslationFrom(st, len)
                    // Overlapping angled text is added only when the draw from getRandom(100) is
                    // below the block's globalOverlapAngledTextRate.
                    if (getRandom(100) < tblock.globalOverlapAngledTextRate)
                        res.makeOverlapAngledTextWithRate(tblock.lineOverlapAngledTextRate, tblock.overlapAngledTextShiftRate, st, len)
                }
                // Random alignment is also pushed to the left edge of the simulation area.
                if (alignment == TextStyleAlignment.random)
                    res.translateTextToEdge(BlockAlignment.left, simulationSize)
            }
            TextStyleAlignment.resizeJustify -> {
                // Font sizes are adjusted for justification first; only then is the new frame
                // measured and fitted to the width.
                res.fixFontForJustifyWidthFrom(st, len)
                res.calculateRawVerticalTranslationFrom(st, len)
                rect = res.calculateFrameFrom(st, len)
                scale = getSuitableScaleToFitWidth(rect, simulationSize.width)
                res.scaleResult(scale, st, len)
            }
            // Narrow text is enlarged by a factor that depends on how much of the width it fills,
            // then refitted to the width and pushed to its edge.
            TextStyleAlignment.leftToRight, TextStyleAlignment.rightToLeft -> {
                // width of the text as a percentage of the simulation width
                scale = abs((rect.width / simulationSize.width) * 100.0f)
                // Example: text filling 20% of the width gets 35/20 = 1.75. At 50% the log formula
                // gives (19.852*ln50 - 10.711)/50 ≈ 1.34, and at 75% it gives about 1.0, matching
                // the else branch.
                if (scale < 35.0f) {
                    scale = 35.0f / scale
                } else if (scale < 75.0f) {
                    scale = (19.852f * ln(scale.toDouble()).toFloat() - 10.711f) / scale
                } else {
                    scale = 1f
                }
                res.scaleResult(scale, st, len)
                res.translateTextWithAlignment(alignment, simulationSize.width, st, len)
                rect = res.calculateFrameFrom(st, len)
                // The second width fit keeps the enlarged text within the simulation width.
                scale = getSuitableScaleToFitWidth(rect, simulationSize.width)
                res.scaleResult(scale, st, len)
                when (alignment) {
                    // rightToLeft goes to the right edge, and leftToRight, the only other case
                    // here, goes to the left.
                    TextStyleAlignment.rightToLeft -> res.translateTextToEdge(BlockAlignment.right, simulationSize)
                    else -> res.translateTextToEdge(BlockAlignment.left, simulationSize)
                }
            }
            else -> {}
        }
        rect = res.calculateFrameFrom(st, len)
        // The block is shifted back so its top stays where it was before scaling and alignment.
        val locNewY = rect.y
        // Example: a top at 40 before and 25 after gives a shift of +15.
        if (locNewY != locY) {
            val dY = locY - locNewY
            res.translateResult(CGPoint(0.0f, dY), st, len)
        }
        // fix image position !
        res.fixHeaderImageOfTextFrame(res.calculateFrameFrom(st, len), simulationSize, st, len)
        res.fixBlockImageOfTextFrame(res.calculateFrameFrom(st, len), simulationSize, st, len)
        res.fixBackgroundImageOfTextFrame(res.calculateFrameFrom(st, len), simulationSize, st, len)
    }

    private fun requestStyleTextFrom(startIndex: Int): Int {
        if (blockController.getObject() != null) return 0
        for (i in startIndex until (startIndex + blockController.objectSequence.size)) {
            if (blockController.objectSequence[i % blockController.objectSequence.size] is StyleTextBlock)
                return i % blockController.objectSequence.size
        }
        return -1
    }

    /**
     * Lets successive text blocks draw consecutive slices of the split words and returns the
     * finished, fitted and skewed group. loopIndex is the index of the next unused word, and each
     * block's drawText advances it.
     */
    fun drawText(text: String, author: StyleString?, config: StyleDrawingConfig, context: Context): GroupDrawingStep {
        val res = GroupDrawingStep()
        var splittedText = text.splitToArrayWithConfig(config).toMutableList()
        if (config.autoLineBreak) {
            splittedText = splittedText.mergeWords(thresholdCharInWords, mergeThresholdCharWordRate).toMutableList()
        }
        // Counted after merging and handed to every text block as currentNumberOfChar.
        val numOfTextChar = splittedText.length
        var loopIndex = 0
        var authorRemaining = author?.string
        // at most 1000 blocks are requested
        for (attempt in 0 until 1000) {
            val selectedBlock = blockController.requestObject()
            when (selectedBlock) {
                // A null request draws nothing, and the loop simply asks again.
                null -> {}
                is StyleTextBlock -> {
                    // The step count before drawing, so only this block's new steps are scaled and
                    // arranged.
                    val lastSize = res.steps.size
                    selectedBlock.currentConfig = config
                    selectedBlock.currentNumberOfChar = numOfTextChar
                    loopIndex =
                        selectedBlock.drawText(splittedText, loopIndex, author, res, context)
                    scaleAndArrangeText(
                        res,
                        selectedBlock,
                        lastSize,
                        res.steps.size - lastSize
                    )
                    // The author is appended to the word list at most once, after the first text
                    // block, and only if that block's authorRemaining flag is set. This raises the
                    // size that loopIndex must reach before the loop ends.
                    author?.let {
                        if (selectedBlock.authorRemaining)
                            if (authorRemaining != null) {
                                splittedText.add(it)
                            }
                        authorRemaining = null
                    }
                }
                else -> return res
            }
            if (loopIndex >= splittedText.size) break
        }
        // finish text to center
        scaleAndFineTuning(res, config)
        // set skew
        skewResult(res, config)
        return res
    }

    /**
     * A "BlockController" value is converted to a StyleController and refined to text blocks; the
     * key is consumed even when conversion fails. Skew keys pass the converted StyleSize to the
     * superclass when conversion works, and otherwise fall through with the raw value, like every
     * other key.
     */
    override fun setValueForKey(value: Any, key: String) {
        when (key) {
            "BlockController" -> {
                PredefineBucket.forceDataObject(value, StyleController::class)?.let {
                    if (it is StyleController) {
                        blockController = it
                        blockController.refineDataWithClass(StyleTextBlock::class)
                    }
                }
                return
            }
            "SkewXController", "SkewYController" -> {
                PredefineBucket.forceDataObject(value, StyleSize::class)?.let {
                    if (it is StyleSize) {
                        super.setValueForKey(it, key)
                        return
                    }
                }
            }
        }
        super.setValueForKey(value, key)
    }

    override fun setValueForKeypath(value: Any, keyPath: String) {
        super.setValueForKeypath(value, keyPath)
    }

    /**
     * Restores each setting; unlike the property default, the simulation size here is 300x400 dp
     * converted to pixels.
     */
    fun initData() {
        blockController = StyleController()
        name = ""
        version = 1.0f
        simulationSize =
            CGSize(
                getDpToPixel(300f),
                getDpToPixel(400f)
            )
        globalScale = 1f
        shadowOffset = CGSize.zero
        shadowBlur = 0f
        thresholdCharInWords = 3
        mergeThresholdCharWordRate = 35
        skewYController = StyleSize()
        skewXController = StyleSize()

        // The skew controllers start at 0, so skewResult leaves the group unskewed until other
        // values are set.
        skewXController.setObject(0)
        skewYController.setObject(0)
        blockController.resetData()
    }

    /**
     * Delegates to the block controller only; the other settings keep their values.
     */
    fun resetDataForNewSection() {
        blockController.resetDataForNewSection()
    }

    /**
     * Seeds the initially created controllers the same way initData does, so a new instance starts
     * with zero skew and a reset block controller.
     */
    init {
        skewXController.setObject(0)
        skewYController.setObject(0)
        blockController.resetData()
    }

}
