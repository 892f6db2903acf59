/*
 * Builds the drawing steps for one block of words into a GroupDrawingStep. drawText is the driver.
 * It cuts the word list into lines and picks each line's word count or target width, font, color,
 * rotation and curve. It emits a TextDrawingStep followed by a SplitDrawingStep gap for every
 * line, and wraps the block in optional background, block, header, footer and line-split images.
 * drawImageToText may replace a line with a group that mixes plain text runs with image-framed
 * runs, and it builds those runs with drawNormalTextFromArray and drawImageTextFromArray.
 * Configuration arrives through setValueForKey and postVerifyData, and drawText reports back
 * through its returned index and authorRemaining.
 */
package com.syritec.macbook.styleengine.DataStructure.StyleBlock

import android.content.Context

import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GraphicUnitGeneratedType
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.ImageDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.SplitDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.TextDrawingStep
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.BaseGraphicObject
import com.syritec.macbook.styleengine.DataStructure.SFRange
import com.syritec.macbook.styleengine.DataStructure.StyleController.BlockAlignment
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleAlignmentController
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleController
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleFontController
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleImageController
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.StyleAngleText
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.StyleLineSplit
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.StyleSize
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.applyToPaint
import com.syritec.macbook.styleengine.DataStructure.StyleString
import com.syritec.macbook.styleengine.DataStructure.splitToArrayWithConfig
import com.syritec.macbook.styleengine.Extensions.MyPaint
import com.syritec.macbook.styleengine.Extensions.absDescenderFromText
import com.syritec.macbook.styleengine.Extensions.clamp
import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.Extensions.getTextSize
import com.syritec.macbook.styleengine.StyleEngine.PredefineBucket
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.StyleEngine.isSubclassOf
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel

import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties

/**
 * Every field ending in Rate is a percentage. It is tested as getRandom(100) < rate, so 0 never
 * fires, and 100 always fires if getRandom(100) stays below 100.
 */
class StyleTextBlock : StyleBaseBlock() {
    //Generating
    var useImgBackgroundRate = 0
    /**
     * Chance that drawHeaderFooter adds a header image and its gap before the first line.
     */
    var useImgHeaderRate = 0
    /**
     * Chance of a footer image. When the roll fails, a footer is still drawn if the header step's
     * object has a linkedObj.
     */
    var useImgFooterRate = 0
    /**
     * Chance that drawBlockFromCtrl adds a block-aligned image for the whole block.
     */
    var useImgBlockRate = 0
    /**
     * Chance, rolled once per line, that drawImageToText tries to put images inside that line.
     */
    var useImgInTextRate = 0
    /**
     * Uppercases every word and the author in place. drawText copies only the list, so the
     * caller's StyleString objects are changed too.
     */
    var CAPITALIZATION = false
    /**
     * Supplies each line's color, inverted color and shadow color, and is passed to the final
     * inverted-color fix of the result.
     */
    var currentConfig = StyleDrawingConfig.sharedConfig
    /**
     * When true, the author is appended as one extra one-word line. When false, drawText only
     * raises authorRemaining.
     */
    var drawAuthor = true
    /**
     * When true, the footer is drawn just before the author line, and no line-split image follows
     * the author line.
     */
    var drawAuthorAfterFooter = true
    /**
     * Besides the font size, this also scales the author line's requested width and is stored as
     * the step's scaleAfterAligmentResize.
     */
    var authorScale : Float = 1.0f // scale applied to the author's font size

    /**
     * drawText stops once the words drawn reach this share of the list, e.g. 60 with 10 words
     * stops after 6. A value of 0 or less is reset to 100.
     */
    var minPercentOfWords = 100 // % from original words
    /**
     * When above 0, drawText stops as soon as this many words are drawn, before any author or
     * footer-before-author handling.
     */
    var minNumberOfWords = 0
    /**
     * With currentNumberOfChar above this value, each line's word count is multiplied by 1 +
     * charIncreaseRate × (chars − this). For example, 120 chars, 60 and 1/60 give ×2, so 3 words
     * become 6.
     */
    var beginCharIncreaseAt = 60 // char in total
    var charIncreaseRate : Float = 0.016666668f // 1/60
    /**
     * Cap on the increased count, but only applied when the count before increasing was below it.
     * A line of 10 words with cap 8 may still grow to 20, clipped to the words left.
     */
    var maxWordafterIncrease = 8
    /**
     * Adds a gap from lineSplitCtrl before any image or line of the block.
     */
    var splitAtBeginning = false
    var lineOverlapAngledTextRate = 100
    var overlapAngledTextShiftRate = 0
    var globalOverlapAngledTextRate = 0
    /**
     * Chance that a line is filled up to a requested width instead of a requested word count.
     */
    var useWidthRate = 50
    /**
     * Chance that a line's font is rescaled so its measured width matches the requested width.
     */
    var scaleFontToFitWRate = 100
    /**
     * Default range 100–260 from postVerifyData. It is asked once per line in both modes, because
     * the word-count mode still uses the width for font fitting.
     */
    var widthCtrl = StyleSize()
    /**
     * Default range 1–4 from postVerifyData. Results of 0 or less become 1 word.
     */
    var wordCountCtrl = StyleSize()
    var maxCapitalTextHeightAfterScaling = 120.0f
    /**
     * drawNormalTextFromArray shrinks the font of plain runs beside in-text images by 5 percent
     * plus getRandom(this − 5) percent. At 5 or less the size is kept.
     */
    var imageLineWidthChangePercentage = 20.0f // % of change in font size
    var imageLineHeightChangePercentage = 20.0f
    /**
     * Gives each line its font, and gives image-framed text a fresh font when reFontInTextImage is
     * false.
     */
    var fontCtrl = StyleFontController()
    /**
     * Returns a rotation in radians that drawText converts to degrees.
     */
    var angleCtrl = StyleAngleText()
    /**
     * Gives the gap heights after lines, at the start of the block and after line-split images.
     */
    var lineSplitCtrl = StyleLineSplit()
    var headerSplitCtrl = StyleLineSplit() // header and footer
    /**
     * When false, the trailing SplitDrawingStep of the block is removed.
     */
    var splitAtTheEnd = true
    /**
     * Curve angle for lines other than the final one. Its useSameWidthForRadiusCalculation flag is
     * copied to every line.
     */
    var curveTextCtrl = StyleAngleText()
    var curveTextCAPITALIZATION = false // force capitalization for curved text
    /**
     * Allows curving a line of one word; otherwise such lines stay straight.
     */
    var curveTextOneWord =false
    /**
     * Curve angle for the last line when no author line is still to come.
     */
    var curveFinalTextCtrl = StyleAngleText()
    var algCtrl = StyleAlignmentController()
    var currentNumberOfChar = 0 // number of characters of the current paragraph; 0 disables the word count increase
    /**
     * Reset at the start of each drawText call. It is set when drawAuthor is false and a non-empty
     * author was left undrawn.
     */
    var authorRemaining : Boolean = false
    //Image
    var imgHeaderCtrl = StyleImageController()
    /**
     * Source of the background image added by drawBackgroundImageFromCtrl.
     */
    var imgBackgroundCtrl = StyleImageController()
    /**
     * Source of the block image added by drawBlockFromCtrl.
     */
    var imgBlockCtrl = StyleImageController()
    /**
     * Chance, per word position in drawImageToText, of trying to start an image run there.
     */
    var useImgWordTextRate = 50
    /**
     * drawImageToText rolls this once per line. Below the rate, one image object may cover the
     * whole line.
     */
    var useImgToWholeLineRate = 20
    /**
     * Image source for in-text images on every line except a final line that finalImgTextCtrl can
     * serve.
     */
    var imgTextCtrl = StyleImageController()
    /**
     * Used for the last line only when it has an Object or a non-empty objectSequence.
     */
    var finalImgTextCtrl = StyleImageController()
    /**
     * True keeps the line's font inside image-framed text; false asks fontCtrl for another font.
     */
    var reFontInTextImage = false
    /**
     * Chance that all runs of an image line are brought to one height and then scaled back to the
     * line's original height.
     */
    var useImgTextLineAtSameHightRate = 0
    /**
     * When true, a line gets at most one image run. When false, runs may repeat with at least one
     * plain word between them.
     */
    var useImgTextForOneWordOnly = false
    /**
     * Gate for the line-split image before the first line. It is rolled before
     * useImgSplitLineRate, so 100 and 30 give 30 percent.
     */
    var useImgSplitLineAtBeginningRate = 100
    /**
     * Chance of a line-split image after each line, and the second roll at the block start.
     */
    var useImgSplitLineRate = 0
    var imgSplitLineCtrl = StyleImageController()
    /**
     * Source of the footer image, either new or paired with the header's linkedObj.
     */
    var imgFooterCtrl = StyleImageController()

    /**
     * Walks every member property by reflection and calls a public method named
     * resetDataForNewSection on its value, passing no arguments. Null properties and values
     * without such a method are skipped.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun resetDataForNewSection() {
        javaClass.kotlin.memberProperties.forEach {
            val prop = it.get(this)
            val methods = prop?.javaClass?.methods?.filter { it.name == "resetDataForNewSection" }
            methods?.forEach {
                it.invoke(prop)
            }
        }
    }

    /**
     * Fills default ranges only for controllers left empty by configuration, so it must run after
     * all setValueForKey calls.
     */
    fun postVerifyData() {
        if (widthCtrl.isEmpty())
            widthCtrl.sizeRange = SFRange(100.0, 260.0)
        if (wordCountCtrl.isEmpty())
            wordCountCtrl.sizeRange = SFRange(1.0, 4.0)
    }

    /**
     * Keys that fieldFromKey does not resolve are ignored. For controller-typed properties, a
     * string names a predefined object in PredefineBucket, and a dictionary builds a new instance
     * of the property's declared class. When either lookup yields null, the raw value is passed on
     * unchanged.
     */
    override fun setValueForKey(value: Any, key: String) {
        var cvalue = value
        fieldFromKey(key)?.let {
            // get the type of current key
            val type = it.returnType
            // if type of current value is defined, change it to class instead of NSDictionary
            if (it.isSubclassOf(StyleController::class)) {
                when (cvalue) {
                    is NSString, is String -> {
                        // Get from bucket
                        PredefineBucket.objectForKey(cvalue)?.let {
                            cvalue = it
                        }
                    }
                    is NSDictionary -> {
                        // create a new dataobject from dictionary
                        val className = type.classifier
                        val klass = className as? KClass<*>
                        klass?.let {
                            PredefineBucket.forceDataObject(cvalue, klass)?.let {
                                cvalue = it
                            }
                        }
                    }
                }
            }
            super.setValueForKey(cvalue, key)
        }

    }

    /**
     * Adds one background image step, but only when the roll passes, the controller yields a shape
     * and the requested size is non-zero in both directions.
     */
    fun drawBackgroundImageFromCtrl(ctrl : StyleImageController, res : GroupDrawingStep) {
        if (getRandom(100) < useImgBackgroundRate) {
            val baseobj = ctrl.requestAnImageShape()
            baseobj?.let { baseObj ->
                baseObj.shouldDrawSubObject = (getRandom(100) < baseObj.useSubObjectsRate)
                val step = ImageDrawingStep.createImageDrawingStep()
                step.imageBound = baseObj.requestSize()
                step.targetColor = currentConfig.requestColor()
                step.textBound = baseObj.generateTextSizeFromImgSize(step.imageBound)
                step.textShift = baseObj.textShift
                step.generatedType = GraphicUnitGeneratedType.background
                step.`object` = baseObj
                step.parent = WeakReference<BaseDrawingStep>(res)
                if (step.imageBound.width> 0 && step.imageBound.height > 0) {
                    res.steps.add(step)
                    res.hasBackgroundImage = true
                }
            }
        }
    }

    /**
     * Adds a header (head true) or footer image with its gap and returns the image step, or null
     * when nothing was added. The header's return value is passed back as ref for the footer,
     * which lets the footer reuse the header's linked object and bounds. afsplit adds one more gap
     * after a footer.
     */
    fun drawHeaderFooter(head: Boolean, ctrl : StyleImageController, linesplitctrl: StyleLineSplit,
                         afsplit : Boolean, ref:ImageDrawingStep?, res : GroupDrawingStep) :ImageDrawingStep? {
        // A header needs a passing roll. A footer also proceeds without one when ref's object has
        // a linkedObj, so a linked header always brings its partner footer.
        if (head) {
            if (getRandom(100) < useImgHeaderRate) {

            } else return null
        }
        else {
            if (getRandom(100) < useImgFooterRate) {

            } else {
                if(ref == null || ref.`object`==null || ref.`object`!!.linkedObj==null)
                    return null
            }
        }


        // The last line's trailing gap is dropped, so the gap before the footer comes from
        // linesplitctrl instead.
        if (!head && res.steps.size > 0) {
            val lstep = res.steps.lastOrNull()
            if (lstep is SplitDrawingStep) {
                //remove line split before image
                res.steps.remove(lstep)
            }
        }
        // The footer takes the header's linkedObj when there is one. Otherwise a new shape is
        // requested and marked newLink.
        var baseobj = ref?.`object`?.linkedObj
        var newLink = false
        if (ref==null || baseobj == null) {
            baseobj = ctrl.requestAnImageShape()
            newLink = true
        }

        baseobj?.let { baseObj ->
            val step = ImageDrawingStep.createImageDrawingStep()
            // A fresh size is requested unless a linked object without useLinkedObjBound is
            // reused. In that case the header's orgBound and textBound are copied and the step
            // links back to the header.
            if (ref==null || baseObj.useLinkedObjBound || newLink) {
                step.imageBound = baseObj.requestSize()
                step.orgBound = step.imageBound
                step.textBound = baseObj.generateTextSizeFromImgSize(step.imageBound)
            }
            else {
                step.orgBound = ref.orgBound
                step.imageBound = ref.orgBound
                step.textBound = ref.textBound
                step.linkedBack = WeakReference<BaseDrawingStep>(ref)

            }
            step.targetColor = currentConfig.requestColor()
            step.textShift = baseObj.textShift
            step.generatedType = if (head) GraphicUnitGeneratedType.header else
                                GraphicUnitGeneratedType.footer
            step.`object` = baseObj
            step.parent = WeakReference<BaseDrawingStep>(res)
            // A zero-size image adds nothing, not even its gaps, and the method returns null.
            if (step.imageBound.width> 0 && step.imageBound.height > 0) {
                val inv = linesplitctrl.requestLineSplit()
                val sstep = SplitDrawingStep.createSplitDrawingStep()
                sstep.parent = WeakReference<BaseDrawingStep>(res)
                sstep.orgBound = CGSize(1.0f, inv.toFloat())
                sstep.orgFrame = CGRect(CGPoint.zero, sstep.orgBound)
                // A header comes before its gap; a footer comes after a gap.
                if (head) {
                    res.steps.add(step)
                    res.steps.add(sstep)
                    res.hasHeaderImage = true
                }
                else {
                    res.steps.add(sstep)
                    res.steps.add(step)
                    if (afsplit) {
                        val asstep = SplitDrawingStep.createSplitDrawingStep()
                        asstep.parent = WeakReference<BaseDrawingStep>(res)
                        val inv = linesplitctrl.requestLineSplit()
                        asstep.orgBound = CGSize(1.0f, inv.toFloat())
                        asstep.orgFrame = CGRect(CGPoint.zero, asstep.orgBound)
                        res.steps.add(asstep)
                    }
                    res.hasFooterImage = true
                }
                return step
            }
        }
        return null
    }

    /**
     * Like the background image, but the shape also carries a block alignment and header/footer
     * containment flags. A success also raises hasBackgroundImage.
     */
    fun drawBlockFromCtrl(ctrl : StyleImageController, res : GroupDrawingStep) {
        if (getRandom(100) < useImgBlockRate) {
            val baseobj = ctrl.requestAnImageShape()
            baseobj?.let { baseObj ->
                val step = ImageDrawingStep.createImageDrawingStep()
                step.imageBound = baseObj.requestSize()
                step.targetColor = currentConfig.requestColor()
                step.textBound = baseObj.generateTextSizeFromImgSize(step.imageBound)
                step.textShift = baseObj.textShift
                step.generatedType = GraphicUnitGeneratedType.block
                step.blockAlignmented = baseObj.blockAlignmentCtrl.requestAnAlignment()
                step.blockContainsHeader = baseObj.blockContainsHeader
                step.blockContainsFooter = baseObj.blockContainsFooter
                step.`object` = baseObj
                step.parent = WeakReference<BaseDrawingStep>(res)
                if (step.imageBound.width> 0 && step.imageBound.height > 0) {
                    res.steps.add(step)
                    res.hasBackgroundImage = true
                }
            }
        }
    }

    /**
     * Appends an image followed by a gap. The gap height comes from lineSplitCtrl, not from the
     * ctrl passed in.
     */
    fun drawLineSplitImageFromCtrl(ctrl: StyleImageController, rate:Int, res : GroupDrawingStep) {
        if (getRandom(100) < rate) {
            val baseobj = ctrl.requestAnImageShape()
            baseobj?.let { baseObj ->
                val inv = lineSplitCtrl.requestLineSplit()
                val step = ImageDrawingStep.createImageDrawingStep()
                val sstep = SplitDrawingStep.createSplitDrawingStep()
                step.targetColor = currentConfig.requestColor()
                step.parent = WeakReference<BaseDrawingStep>(res)
                sstep.parent = step.parent
                step.imageBound = baseObj.requestSize()
                step.orgBound = step.imageBound
                step.textBound = baseObj.generateTextSizeFromImgSize(step.imageBound)
                step.textShift = baseObj.textShift
                step.generatedType = GraphicUnitGeneratedType.lineSplit
                step.`object` = baseObj
                sstep.orgBound = CGSize(1.0f, inv.toFloat())
                sstep.orgFrame = CGRect(CGPoint.zero, sstep.orgBound)
                res.steps.add(step)
                res.steps.add(sstep)
            }
        }
    }

    /**
     * Builds the plain text step for len words starting at startInd. It inherits font name and
     * color from the line step and uses a reduced font size. Its translate is zero, so the caller
     * must position it.
     */
    fun drawNormalTextFromArray(ar: List<StyleString>, startInd: Int,
                                len: Int, fromStep:TextDrawingStep):TextDrawingStep {
        val step = TextDrawingStep.createTextDrawingStep()
        step.setTextFromArray(ar, startInd, len)
        // For example, at 20 the size is multiplied by 1 − (5 + getRandom(15))/100.
        step.newFontSize = if (imageLineWidthChangePercentage > 5) {
            fromStep.newFontSize *
                    (1.0f-(5.0f + getRandom(imageLineWidthChangePercentage-5))/100.0f)
        } else {
            fromStep.newFontSize
        }
        step.fontName = fromStep.fontName
        step.targetColor = fromStep.targetColor
        val size = step.sizeOfText()
        step.absDescenderOfText()
        step.textBound = size
        step.orgBound = step.textBound
        step.orgTranslate = CGPoint.zero
        step.orgWidthSpace = step.paint.getTextSize(" ").width
        return step
    }

    /**
     * Builds an image step and its text step for wlen words and places the pair at posx. The image
     * step is appended before the text step. The method returns posx plus the pair's frame width
     * plus one space, which is the x where the next run starts.
     */
    fun drawImageTextFromArray(ar: List<StyleString>, startInd: Int,
                               wlen: Int, gobj : BaseGraphicObject, posx: Float,
                               fromStep:TextDrawingStep, res: GroupDrawingStep) :Float {
        val step = TextDrawingStep.createTextDrawingStep()
        step.setTextFromArray(ar, startInd, wlen)
        // One alignment is drawn per call and decides where the text sits relative to the image.
        val alg = gobj.blockAlignmentCtrl.requestAnAlignment()
        // The starting image size is derived from the text measured with the line's paint.
        val size = gobj.generateRealSizeFromTextSize(fromStep.paint.getTextSize(step.text))
        val requestSize = gobj.requestSize()
        // Text drives the width for none, top and bottom; left and right take the requested width.
        // Height works the other way, so each alignment keeps free the axis it stacks along.
        when (alg) {
            BlockAlignment.none, BlockAlignment.top, BlockAlignment.bottom -> size.width =
                size.width.clamp(gobj.minWidth, gobj.maxWidth)
            else -> size.width = requestSize.width
        }
        when (alg) {
            BlockAlignment.none, BlockAlignment.left, BlockAlignment.right -> size.height =
                size.height.clamp(gobj.minHeight, gobj.maxHeight)
            else -> size.height = requestSize.height
        }

        // A positive ratio overrides the height, e.g. width 200 with ratio 2 gives height 100.
        if (gobj.respectRatio > 0) {
            size.height = size.width / gobj.respectRatio
        }
        val bound = gobj.generateTextSizeFromImgSize(size)

        val gstep = ImageDrawingStep.createImageDrawingStep()
        gstep.imageBound = size
        gstep.textBound = bound
        gstep.textShift = CGPoint(gobj.textShift.x, gobj.textShift.y)
        // A smart text bound replaces both the text area and the text shift.
        if (gobj.useSmartTextBound) {
            val rect = gobj.generateSmartTextBoundFromImgSize(size)
            gstep.textBound = rect.size
            gstep.textShift = rect.origin
        }
        if (alg == BlockAlignment.none)
            gstep.generatedType = GraphicUnitGeneratedType.text
        else
            gstep.generatedType = GraphicUnitGeneratedType.block

        gstep.blockAlignmented = alg
        gstep.`object` = gobj

        var delwidth = 0.0f
        when (alg) {
            // none: the text is drawn inside the image, scaled to fit the text area and centered
            // in it.
            BlockAlignment.none -> {
                gstep.orgTranslate = CGPoint(posx, 0.0f)
                gstep.orgBound = gstep.imageBound
                gstep.calculateOrgFrame()
                if (reFontInTextImage) {
                    step.fontName = fromStep.fontName
                } else {
                    step.fontName = fontCtrl.requestFont().fontName
                }
                step.newFontSize = fromStep.newFontSize
                var stsize = step.sizeOfText()
                // Curving only happens when this run covers every word of the line.
                if (fromStep.curveText != 0.0f) {
                    // only when the image covers the whole line
                    if (wlen == ar.size) {
                        step.textBound = stsize
                        step.curveText = fromStep.curveText
                        step.CalculateCurveText()
                        stsize = step.textBound.copy()
                    }
                }
                //scale size
                val sc = min(bound.width/stsize.width,bound.height/stsize.height)
                step.makeOrgScale(sc)
                stsize.width *= sc
                stsize.height *= sc
                step.orgWidthSpace = step.paint.getTextSize(" ").width
                // Shrinks the image and its text area to the scaled text height.
                if (gobj.matchTextHeight) {
                    gstep.textBound = CGSize(gstep.textBound.width, stsize.height)
                    gstep.imageBound = CGSize(gstep.orgBound.width, stsize.height)
                    gstep.orgBound = gstep.imageBound
                    gstep.calculateOrgFrame()
                }
                if (gobj.matchBoundText) {
                    gstep.textBound = stsize
                }
                var pattrpt : CGPoint = CGPoint(gstep.orgTranslate.x, gstep.orgTranslate.y)
                // Centering uses the smart text area when enabled, otherwise the whole image. The
                // shift is added in both cases.
                if (gobj.useSmartTextBound) {
                    pattrpt.x += (gstep.textBound.width - stsize.width) * 0.5f + gstep.textShift.x
                    pattrpt.y += (gstep.textBound.height - stsize.height) * 0.5f + gstep.textShift.y
                }
                else {
                    pattrpt.x += (gstep.orgBound.width - stsize.width) * 0.5f + gstep.textShift.x
                    pattrpt.y += (gstep.orgBound.height - stsize.height) * 0.5f + gstep.textShift.y
                }
                step.orgTranslate = pattrpt
                step.textBound = stsize.copy()
                step.orgBound = step.textBound.copy()
                // The text and image steps point at each other through weak references.
                step.backgroundOfText = WeakReference(gstep)
                gstep.foregroundText = WeakReference<BaseDrawingStep>(step)
                step.isColorInverted = gobj.invertedColor
                step.invertedColor = fromStep.invertedColor
                step.calculateOrgFrame()
                delwidth += step.orgWidthSpace
            }
            // left/right: the text sits beside the image. The font is scaled so the text height
            // equals the text area height, e.g. area 30 and text 60 halve the font size.
            BlockAlignment.left, BlockAlignment.right -> {
                gstep.orgBound = gstep.imageBound
                if (reFontInTextImage) {
                    step.fontName = fromStep.fontName
                } else {
                    step.fontName = fontCtrl.requestFont().fontName
                }
                step.newFontSize = fromStep.newFontSize
                val size = step.sizeOfText()
                step.absDescenderOfText()
                val sc = gstep.textBound.height/size.height
                step.newFontSize*=sc
                size.width*=sc
                size.height*=sc
                step.orgWidthSpace = step.paint.getTextSize(" ").width
                gstep.orgTranslate = CGPoint(posx, 0.0f)
                gstep.orgBound = gstep.imageBound
                gstep.calculateOrgFrame()
                if (gobj.matchTextHeight) {
                    gstep.imageBound = CGSize(gstep.orgBound.width, size.height)
                    gstep.orgBound = gstep.imageBound
                    gstep.calculateOrgFrame()
                }
                // left puts the text after the image's right edge. right puts the text at posx and
                // moves the image past the text width. Both center the text vertically.
                if (alg == BlockAlignment.left) {
                    var pattrpt : CGPoint = CGPoint(
                        posx + gstep.orgFrame.size.width + gstep.textShift.x,
                        gstep.orgTranslate.y)
                    pattrpt.y += (gstep.orgBound.height - size.height)*0.5f + gstep.textShift.y
                    step.orgTranslate = pattrpt
                    step.textBound = size
                    step.orgBound = step.textBound
                    step.calculateOrgFrame()
                    delwidth = step.orgWidthSpace + 0.0f
                } else if (alg == BlockAlignment.right) {
                    var pattrpt : CGPoint = CGPoint(posx + gstep.textShift.x, gstep.orgTranslate.y)
                    pattrpt.y += (gstep.orgBound.height - size.height)*0.5f + gstep.textShift.y
                    step.orgTranslate = pattrpt
                    step.textBound = size
                    step.orgBound = step.textBound
                    step.calculateOrgFrame()
                    delwidth = step.orgWidthSpace + 0.0f
                    gstep.makeOrgTranslate(CGPoint(gstep.textShift.x + size.width, 0.0f))
                }
            }
            // top/bottom: the text sits above or below the image. The font is scaled so the text
            // width equals the text area width.
            BlockAlignment.top, BlockAlignment.bottom -> {
                gstep.orgBound = gstep.imageBound
                if (reFontInTextImage) {
                    step.fontName = fromStep.fontName
                } else {
                    step.fontName = fontCtrl.requestFont().fontName
                }
                step.newFontSize = fromStep.newFontSize
                val size = step.sizeOfText()
                val dr = step.absDescenderOfText()
                val sc = gstep.textBound.width/size.width
                step.newFontSize*=sc
                size.width*=sc
                size.height*=sc

                step.orgWidthSpace = step.paint.getTextSize(" ").width
                // The vertical gap is 1.15 × the scaled descender of the text. When the text has
                // no descender, it is half the descender of "y".
                var hposy = if (dr > 0)
                    dr * sc*1.15f
                else
                    step.paint.absDescenderFromText("y") * 0.5f

                // top keeps the image at y 0 and puts the text under it. bottom puts the text at
                // the top and moves the image down by the text height plus the gap.
                if (alg == BlockAlignment.top) {
                    gstep.orgTranslate = CGPoint(posx, 0.0f)
                    gstep.calculateOrgFrame()
                    hposy += gstep.orgFrame.size.height + 0.0f
                    var pattrpt: CGPoint = CGPoint(gstep.orgTranslate.x, hposy+gstep.textShift.y)
                    pattrpt.x += (gstep.orgBound.width-size.width)*0.5f + gstep.textShift.x
                    step.orgTranslate = pattrpt
                    step.textBound = size
                    step.orgBound = step.textBound
                    step.calculateOrgFrame()
                    delwidth = step.orgWidthSpace + 0.0f
                } else if (alg == BlockAlignment.bottom) {
                    gstep.orgTranslate = CGPoint(posx, 0.0f)
                    gstep.calculateOrgFrame()
                    var pattrpt: CGPoint = CGPoint(gstep.orgTranslate.x, gstep.textShift.y + 0.0f)
                    pattrpt.x += (gstep.orgBound.width-size.width)*0.5f + gstep.textShift.x
                    step.orgTranslate = pattrpt
                    step.textBound = size
                    step.orgBound = step.textBound
                    step.calculateOrgFrame()
                    delwidth = step.orgWidthSpace + 0.0f
                    gstep.makeOrgTranslate(CGPoint(0.0f, size.height+hposy))

                }
            }
            else -> {}
        }
        // Index of the pair in res, used to measure only the two steps being added.
        val cind = res.steps.size
        //linking
        step.disableHorizontalTranslate = true
        gstep.stepLinker = WeakReference<BaseDrawingStep>(step)
        step.targetColor = fromStep.targetColor
        gstep.targetColor = fromStep.targetColor
        gstep.parent = WeakReference<BaseDrawingStep>(res)
        step.parent = gstep.parent
        res.steps.add(gstep)
        res.steps.add(step)
        // The pair's combined frame width, plus the space width added above, is the advance to the
        // next run.
        val cgrect = res.calculateFrameFrom(cind, res.steps.size - cind)
        delwidth += cgrect.size.width
        return posx+delwidth
    }

    /**
     * Either adds tstep unchanged, or replaces it with a group of plain and image-framed runs that
     * copies tstep's rotation and shadow. tstep itself is never added in the second case.
     */
    fun drawImageToText(tstep: TextDrawingStep, ctrl:StyleImageController, res : GroupDrawingStep) {
        var applied = false
        if (getRandom(100) < useImgInTextRate) {
            // setImg holds, for each word position, either the word itself or the image object
            // chosen to cover it.
            val nums = tstep.text.splitToArrayWithConfig(null)
            val setImg: MutableList<Any> = nums.toMutableList()
            val step = GroupDrawingStep()
            step.targetColor = res.targetColor
            var whole_line = false
            // The whole-line roll is made once and used by every word position in the loop.
            val lr = getRandom(100)
            var i = 0
            // a failed rate check retries the same word
            while (i < nums.size) {
                if (getRandom(100) < useImgWordTextRate) {
                    val baseobj = ctrl.requestAnImageShape()
                    // With no shape, a word is skipped unless the whole-line roll passed. In that
                    // case the search ends.
                    if (baseobj == null) {
                        if (lr >= useImgToWholeLineRate) {
                            i++
                            continue
                        }
                    } else {
                        var textrange = baseobj.maxWords - baseobj.minWords
                        // A wholeLineOnly object is used only when its word span (max − min + 1)
                        // reaches the line's word count.
                        if (!baseobj.wholeLineOnly || (textrange+1) >= nums.size) {
                            // A span of 0 or less means the run may reach the end of the line.
                            if (textrange <= 0)
                                textrange = nums.size - i
                            if (nums.size - i < baseobj.minWords) {
                                i++
                                continue
                            }
                            // The run length is minWords + 1 + getRandom(span), clipped to the
                            // words left. For example, minWords 1 with getRandom giving 1 covers 3
                            // words.
                            var numlen = baseobj.minWords
                            numlen += getRandom(textrange) + 1
                            if (i + numlen > nums.size) {
                                numlen = nums.size - i
                            }
                            val toind = i + numlen
                            while (i < toind) {
                                setImg[i] = baseobj
                                i++
                            }
                            applied = true
                            whole_line = (lr < useImgToWholeLineRate)
                            // A whole-line object that can span the line ends the search here.
                            // Otherwise, unless only one run is allowed, the search resumes one
                            // word after the run.
                            if (whole_line && (baseobj.maxWords == 0 || baseobj.maxWords >= nums.size)) {

                            } else if (!useImgTextForOneWordOnly) {
                                // leave one word between images
                                i = toind + 1
                                continue
                            }
                        }
                    }
                    // Reached after a one-run line, a whole-line placement, a whole-line miss with
                    // no shape, or a wholeLineOnly object too small for the line.
                    break
                }
            }
            if (!applied) {
                res.steps.add(tstep)
                return
            }
            // The first placed object whose minWords..maxWords range holds the word count
            // (maxWords 0 means no limit) is stretched over every word. Later elements then equal
            // it, so the first match stands.
            if (whole_line) {
                setImg.forEach {
                    if (it is BaseGraphicObject) {
                        val minw = it.minWords
                        var maxw = it.maxWords
                        if (maxw == 0) maxw = nums.size
                        if (minw <= nums.size && nums.size <= maxw) {
                            //valid for whole line objects
                            for (ri in 0..nums.size-1) {
                                setImg[ri] = it
                            }
                            return@forEach
                        }
                    }
                }
            }
            var posx = 0.0f
            i = 0
            // Groups neighbouring positions into runs: consecutive words form one plain run, and
            // consecutive entries of the same object (===) form one image run. For example, [A, A,
            // w, w] gives an image run of 2 words, then a text run of 2 words.
            while (i < nums.size) {
                val obj = setImg[i]
                if (obj is StyleString) {
                    var j = i+1
                    while (j < nums.size && setImg[j] is StyleString) {
                        j++
                    }
                    val length = j-i
                    val gstep = drawNormalTextFromArray(nums, i, length, tstep)
                    gstep.orgTranslate = CGPoint(posx, gstep.orgTranslate.y)
                    gstep.calculateOrgFrame()
                    step.steps.add(gstep)
                    gstep.parent = WeakReference<BaseDrawingStep>(step)
                    // A plain run advances x by its width plus one space; image runs return their
                    // own next x.
                    posx += gstep.orgFrame.size.width + gstep.orgWidthSpace
                    i+=length-1
                } else if (obj is BaseGraphicObject) {
                    var j = i+1
                    while (j < nums.size && setImg[j] === obj) {
                        j++
                    }
                    val length = j-i
                    posx = drawImageTextFromArray(nums, i, length, obj, posx, tstep, step)
                    i+=length-1
                }
                i++
            }

            // The group's bound is measured from its children after all runs are placed.
            step.orgTranslate = CGPoint.zero
            step.orgBound = step.calculateFrame().size
            val orgbound = step.orgBound

            // After equalizing heights, the group is scaled by original height / new height, so
            // the line keeps its height.
            if (getRandom(100) < useImgTextLineAtSameHightRate) {
                step.fixSizeOfImageTextToTheSameHeightFrom()
                val bound = step.calculateFrame().size
                val rsc = orgbound.height/bound.height
                step.scaleResult(rsc)
                step.orgBound = step.calculateFrame().size
            }
            step.orgRotate = tstep.orgRotate
            step.shadowOffset = tstep.shadowOffset
            step.shadowBlur = tstep.shadowBlur
            step.shadowColor = tstep.shadowColor
            step.calculateOrgFrame()
            step.horizontalCentralizeFrom()
            res.steps.add(step)
            step.parent = WeakReference<BaseDrawingStep>(res)
        } else
            res.steps.add(tstep)
    }

    /**
     * Lays out lines from startind until a stop rule fires and returns the index just past the
     * last drawn line's words. That index is counted in the working list, which may include the
     * appended author. Decorations are added in this order: optional gap, background, block,
     * header, optional split-line image, the lines, then the footer.
     */
    fun drawText(atext:MutableList<StyleString>, startind:Int, pauthor: StyleString?,
                 res: GroupDrawingStep, context : Context) : Int {
        // add author at the end of textblock
        var startind = startind
        authorRemaining = false
        // Only the list is copied, so appending the author never grows the caller's list.
        val text = atext.toMutableList()
        if (CAPITALIZATION) {
            text.forEach { it -> it.string = it.string.toUpperCase() }
            pauthor?.let {
                it.string = it.string.toUpperCase()
            }
        }
        if (splitAtBeginning) {
            val inv = lineSplitCtrl.requestLineSplit()
            val step = SplitDrawingStep.createSplitDrawingStep()
            step.parent = WeakReference<BaseDrawingStep>(res)
            step.orgBound = CGSize(1.0f, inv.toFloat())
            step.orgFrame = CGRect(CGPoint.zero, step.orgBound)
            res.steps.add(step)
        }
        // Background, block and header are added before any line, so they come first in res.
        drawBackgroundImageFromCtrl(imgBackgroundCtrl, res)
        drawBlockFromCtrl(imgBlockCtrl, res)
        val headerstep = drawHeaderFooter(true, imgHeaderCtrl, headerSplitCtrl, false, null, res)
        if (getRandom(100) < useImgSplitLineAtBeginningRate) {
            drawLineSplitImageFromCtrl(imgSplitLineCtrl, useImgSplitLineRate, res)
        }
        var author = false // not more than 1 time
        var add_footer = false
        var slen = 0
        var endind = startind // index after the last drawn line
        // No more than 999 lines are drawn; the stop rules below normally end the loop earlier.
        for (i in 0..998) {
            var numberofwords = 0
            var requestwidth = 0.0
            // numberofwords −1 marks width mode. The word-count mode still asks widthCtrl for a
            // width, which font fitting uses later.
            if (getRandom(100) < useWidthRate) {
                requestwidth = widthCtrl.requestSize()
                numberofwords = -1
            }
            else {
                numberofwords = wordCountCtrl.requestIntSize()
                if (numberofwords <= 0)
                    numberofwords = 1
                requestwidth = widthCtrl.requestSize()
            }
            // The author line is always a single word.
            if (author) numberofwords = 1
            if (numberofwords > 0) {
                if ((startind + numberofwords) > text.size)
                    numberofwords = (text.size - startind)
            }
            val font = fontCtrl.requestFont()
            val capitalization = font.CAPITALIZATION
            // scale font for author
            if (author) {
                if (authorScale != 1.0f) {
                    font.fontSize *= authorScale
                }
            }

            val color = currentConfig.requestColor()
            val invertedcolor = currentConfig.requestInvertedColor(color)
            val shadowcolor = currentConfig.shadowColor
            val paint = MyPaint()
            font.applyToPaint(context, paint)
            // Width mode counts words until the summed width (with spaces) reaches the target,
            // including the word that crosses it. For example, target 150, space 10 and words of
            // 60, 70 and 40 give 60, 140, 190, so 3 words.
            if (numberofwords == -1) {
                numberofwords = 0
                var resw = 0.0f
                var space = 0.0f
                for (e in startind..text.size - 1) {
                    numberofwords++
                    if (numberofwords > 1) {
                        if (space <= 0)
                            space = paint.getTextSize(" ").width
                        resw += space
                    }
                    val wsize = paint.getTextSize(text[e].string)
                    resw += wsize.width
                    if (resw >= requestwidth)
                        break
                }
            }
            // A value of 0 or less here turns the word-count increase off.
            if (currentNumberOfChar > 0) {
                if (currentNumberOfChar > beginCharIncreaseAt && charIncreaseRate > 0.0f) {
                    var calnum = numberofwords * (1.0f + charIncreaseRate*(currentNumberOfChar-beginCharIncreaseAt))
                    var nt = calnum.roundToInt()
                    if (nt > 0) {
                        if ((startind + nt) > text.size)
                            nt = (text.size - startind)
                    }
                    if (maxWordafterIncrease > numberofwords)
                        numberofwords = minOf(nt, maxWordafterIncrease)
                    else
                        numberofwords = nt
                }
            }
            // A word flagged lineBreak ends the line, and that word is included in the line.
            for (e in startind..(startind+numberofwords)-1) {
                if (e >= text.size) break
                if (text[e].lineBreak) {
                    numberofwords = (e+1) - startind
                    break
                }
            }
            // A zero rotation from angleCtrl falls back to the font's own angle when the font is
            // an angle font.
            var angle = angleCtrl.requestAngleText()
            angle = Math.toDegrees(angle)
            if (angle == 0.0 && font.isAngleFont()) {
                angle = font.requestAngle().toDouble()
            }
            val splith = lineSplitCtrl.requestLineSplit()
            var nextind = (startind + numberofwords)
            endind = nextind
            var dcurveangle = 0.0
            // The final-curve controller applies only to the last line, and only when the author
            // is being drawn or the author is empty.
            dcurveangle = if (nextind >= text.size && (author || (pauthor!=null && pauthor.string.length <= 0))) {
                curveFinalTextCtrl.requestAngleText()
            } else {
                curveTextCtrl.requestAngleText()
            }
            var applyCapitalize = capitalization

            // Straight text is forced on lines of one word or fewer unless curveTextOneWord is
            // set.
            if (numberofwords <= 1 && !curveTextOneWord) {
                dcurveangle = 0.0
            }

            // A curved line may force capitalization, and it always drops the rotation. The author
            // line gets neither rotation nor curve.
            if (abs(dcurveangle) > 1e-10 && curveTextCAPITALIZATION) {
                applyCapitalize = true
            }
            if (abs(dcurveangle) > 1e-10)
                angle = 0.0
            if (author) {
                angle = 0.0
                dcurveangle = 0.0
            }
            val fromStep = TextDrawingStep.createTextDrawingStep()
            val sstep = SplitDrawingStep.createSplitDrawingStep()

            fromStep.parent = WeakReference<BaseDrawingStep>(res)
            sstep.parent = WeakReference<BaseDrawingStep>(res)
            fromStep.orgRotate = angle.toFloat()
            fromStep.targetColor = color
            fromStep.invertedColor = invertedcolor
            fromStep.shadowColor = shadowcolor
            // The returned string is reused below to measure the descender.
            val t_str = fromStep.setTextFromArray(text, startind, numberofwords,
                applyCapitalize)
            fromStep.fontName = font.fontName
            fromStep.newFontSize = font.fontSize.toFloat()
            var bound = fromStep.sizeOfText()
            // Example: target 200, measured 250 and font size 40 give font size 32. A non-positive
            // result falls back to 50dp. The new size is written back to the font and paint before
            // re-measuring.
            if ((abs(bound.width - requestwidth) > 1.0) && getRandom(100) < scaleFontToFitWRate) {
                if (author && authorScale != 1.0f) {
                    requestwidth *= authorScale
                }
                fromStep.newFontSize *= (requestwidth.toFloat()  / bound.width)
                if (fromStep.newFontSize <= 0) {
                    fromStep.newFontSize = getDpToPixel(50.0f)
                }
                font.fontSize = fromStep.newFontSize.toDouble()
                paint.textSize = fromStep.newFontSize
                bound = fromStep.sizeOfText()
            }
            // A gap smaller than the text's descender is halved, e.g. gap 10 with descender 14
            // becomes 5.
            val dr = paint.absDescenderFromText(t_str)
            var invtw = splith
            if (dr > invtw) invtw*=0.5
            fromStep.orgBound = CGSize(bound.width, bound.height)
            fromStep.textBound = fromStep.orgBound
            // The curve is computed after the bounds are set, because it starts from textBound.
            fromStep.curveText = dcurveangle.toFloat()
            fromStep.useFixWidthToCalcRadius = curveTextCtrl.useSameWidthForRadiusCalculation
            fromStep.CalculateCurveText()
            sstep.orgBound = CGSize(1.0f, invtw.toFloat())
            sstep.orgFrame = CGRect(0f, 0f, 1f, invtw.toFloat())
            // The author line skips in-text images. Every other line goes through drawImageToText,
            // which uses finalImgTextCtrl for the last line when that controller has content.
            if (author) {
                fromStep.scaleAfterAligmentResize = authorScale
                res.steps.add(fromStep)
            } else {
                if (nextind >= text.size && (finalImgTextCtrl.Object != null || finalImgTextCtrl.objectSequence.size>0)) {
                    drawImageToText(fromStep, finalImgTextCtrl, res)
                } else {
                    drawImageToText(fromStep, imgTextCtrl, res)
                }
            }
            // Each line is followed by its gap, added after whatever drawImageToText placed.
            res.steps.add(sstep)
            // A split-line image follows each line, except the author line when the footer was
            // placed before it.
            if (!(author && drawAuthorAfterFooter))
                drawLineSplitImageFromCtrl(imgSplitLineCtrl, useImgSplitLineRate, res)
            // slen counts every drawn word, the author included.
            slen += numberofwords
            if (minPercentOfWords <= 0)
                minPercentOfWords = 100
            if (slen >= minNumberOfWords && minNumberOfWords > 0) break
            // Example: minPercentOfWords 60 with 10 words stops once 6 are drawn. The loop also
            // stops when the list is exhausted.
            if (slen >=(minPercentOfWords*text.size)/100.toFloat() || nextind >= text.size) {
                if (drawAuthor) {
                    // The author is appended once when non-empty and when the percent is at least
                    // 99 or the words ran out. The loop then continues so the author is drawn as
                    // the next line. Any other case stops here.
                    if (pauthor != null && pauthor.string.length>0 && !author && (minPercentOfWords >= 99 || nextind >= text.size)) {
                        author = true
                        text.add(pauthor)
                        if (drawAuthorAfterFooter) {
                            add_footer = true
                            drawHeaderFooter(false, imgFooterCtrl, headerSplitCtrl, true, headerstep, res)
                        }
                    } else break
                } else {
                    // With drawAuthor off, the author is only flagged as remaining, under the
                    // condition shown here, and the loop stops.
                    if (!author && pauthor!=null && pauthor.string.length > 0 && (minNumberOfWords >= 99 || nextind >= text.size))
                        authorRemaining = true
                    break
                }
            }
            startind = nextind
        }

        // Footer placement is deferred to here unless it was already drawn before the author.
        if (!add_footer)
            drawHeaderFooter(false, imgFooterCtrl, headerSplitCtrl, false, headerstep, res)
        if (!splitAtTheEnd) {
            val lstep = res.steps.lastOrNull()
            lstep?.let {
                if (lstep is SplitDrawingStep) {
                    //remove last line split
                    res.steps.remove(lstep)
                }
            }
        }
        // Runs once all steps exist, because it works on the whole result.
        res.fixInvertedColorBackgroundInResult(currentConfig)
        return(endind)
    }
}
