/*
 * Tests of the style text engine: the engine is set up from a bundled style plist or from a style
 * written as nested maps, then generateSteps lays out QUOTE with an author into a
 * GroupDrawingStep. Text and image steps in that group are checked by frame, rotation, alignment,
 * colour and order. The helpers build the maps: block is a text block with a word count, width
 * range and font, unit is a graphic unit of fixed size, and setup wraps blocks into Interface,
 * BlockController and ObjectSequence. Each setup replaces the style used by the following generate
 * calls; the last tests cover geometry, gradient and word-splitting helpers directly.
 */
package com.syritec.macbook.styleengine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dd.plist.PropertyListParser
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GraphicUnitGeneratedType
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.ImageDrawingStep
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.TextDrawingStep
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.ShapeUnit
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.ShapeUnitType
import com.syritec.macbook.styleengine.DataStructure.IsRectangleIntersected
import com.syritec.macbook.styleengine.DataStructure.applyVertexRotate
import com.syritec.macbook.styleengine.DataStructure.mergeWords
import com.syritec.macbook.styleengine.DataStructure.splitToArrayWithConfig
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.model.StyleItems
import com.syritec.macbook.styleengine.StyleEngine.StyleDrawingConfig
import com.syritec.macbook.styleengine.StyleEngine.StyleTextEngine
import com.syritec.macbook.styleengine.StyleEngine.drawToSize
import com.syritec.macbook.styleengine.StyleEngine.setCanvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class StyleEngineTest {
    private val context = RuntimeEnvironment.getApplication()
    private val engine = StyleTextEngine.sharedInstance(context, false)
    /**
     * Layout aims at a 486 x 486 target; the drawing test also reads expandSizeView from this
     * config.
     */
    private val config = StyleDrawingConfig().apply { optimizeForSize = CGSize(486f, 486f) }

    /**
     * Opens styles/<plist> from the assets and hands its parsed root dictionary to the engine.
     */
    private fun load(plist: String) = context.assets.open("styles/$plist").use {
        engine.setupFromDictionary(PropertyListParser.parse(it) as NSDictionary)
    }

    /** Sets the engine up from a style written as maps: the given blocks in BlockController's ObjectSequence. */
    private fun setup(vararg blocks: Any, root: Map<String, Any> = mapOf()) = engine.setupFromDictionary(
        NSObject.fromJavaObject(root + ("Interface" to mapOf("BlockController" to mapOf("ObjectSequence" to blocks.toList())))) as NSDictionary)

    /** A plain block: two or three words a line, fitted to 200-300 wide, plus [keys]. */
    private fun block(vararg keys: Pair<String, Any>) = mapOf("UseWidthRate" to 0, "WordCountCtrl" to mapOf("SizeRange" to "{2, 3}"),
        "WidthCtrl" to mapOf("SizeRange" to "{200, 300}"), "FontCtrl" to mapOf("Font" to mapOf("FontName" to "League Gothic.otf", "FontSize" to 40))) + keys

    /**
     * Min and max are equal so the unit has exactly this size; keys given afterwards replace any
     * of these.
     */
    private fun unit(type: String, width: Int, height: Int, vararg keys: Pair<String, Any>) = mapOf("Type" to type,
        "MinWidth" to width, "MaxWidth" to width, "MinHeight" to height, "MaxHeight" to height) + keys

    /**
     * Fails the test with an exception when generateSteps returns null.
     */
    private fun generate(): GroupDrawingStep = engine.generateSteps(QUOTE, "Author", config)!!

    /**
     * The author comes out as the last text step, which the tests use as lines().last().
     */
    private fun GroupDrawingStep.lines() = steps.filterIsInstance<TextDrawingStep>()

    private fun GroupDrawingStep.unit(type: GraphicUnitGeneratedType) = steps.filterIsInstance<ImageDrawingStep>().filter { it.generatedType == type }

    /**
     * Half a pixel of slack absorbs float rounding at the edges.
     */
    private fun CGRect.isInside(o: CGRect) = x >= o.x - 0.5f && y >= o.y - 0.5f && right <= o.right + 0.5f && bottom <= o.bottom + 0.5f

    @Test
    fun everyListedStyleDrawsATwoLineQuoteWithAuthor() {
        // All styles shown to users plus four more plists; each runs inside runCatching so one
        // failure is recorded and the rest still run.
        val styles = StyleItems.ITEMS.map { it.plistFile } + listOf(44, 45, 64, 78).map { "Style0$it.plist" }
        val failures = styles.mapNotNull { plist ->
            runCatching {
                load(plist)
                val result = generate()
                // Width 400, with the height following the layout's own aspect ratio.
                val size = CGSize(400f, 400f * result.frame.height / result.frame.width)
                // The canvas size is scaled by expandSizeView.width and the second argument is
                // size × (width − 1) / 2, e.g. 400 on each axis of a 400-wide quote for a width of
                // 3.
                result.drawToSize(size * config.expandSizeView.width, size * ((config.expandSizeView.width - 1) / 2), config).opaquePixels()
            }.fold({ if (it > 0) null else "$plist: nothing drawn" }, { "$plist: $it" })
        }
        assertEquals(listOf<String>(), failures)
    }

    @Test
    fun alignmentsLineUpTheLinesAuthorIncluded() {
        // Each alignment is paired with the value that must match across lines; the justify kinds
        // compare widths since each line is stretched to one width.
        val edges = mapOf<String, (CGRect) -> Float>("Left" to { it.x }, "Right" to { it.right }, "Center" to { it.center.x },
            "Justify" to { it.width }, "TuningJustify" to { it.width }, "ResizeJustify" to { it.width })
        for ((alignment, edge) in edges) {
            setup(block("AlgCtrl" to mapOf("Alignment" to alignment)))
            val lines = generate().lines().map { edge(it.orgFrame) }
            assertEquals(alignment, 0f, lines.max() - lines.min(), 0.5f)
        }
    }

    @Test
    fun anglesAndCurvesTurnTheLinesButNotTheAuthor() {
        setup(block("AngleCtrl" to mapOf("Angle" to 0.3)))
        var lines = generate().lines()
        // The style gives radians and orgRotate holds degrees: 0.3 rad ≈ 17.19°, shared by every
        // line but the author, which stays at 0.
        assertEquals(listOf(Math.toDegrees(0.3).toFloat()), lines.dropLast(1).map { it.orgRotate }.distinct())
        assertEquals(0f, lines.last().orgRotate)

        // With a font's MinAngle and MaxAngle, each line's angle falls inside that range, here
        // about −11.5° to −5.7°.
        setup(block("FontCtrl" to mapOf("Font" to mapOf("FontName" to "BebasNeue.otf", "MinAngle" to -0.2, "MaxAngle" to -0.1))))
        lines = generate().lines()
        assertTrue(lines.dropLast(1).all { it.orgRotate in Math.toDegrees(-0.2)..Math.toDegrees(-0.1) })

        setup(block("CurveTextCtrl" to mapOf("Angle" to 20)))
        lines = generate().lines()
        val curved = lines.filter { it.curveText != 0f }
        // Some lines curve, each of them has more than one word, the author never curves, and
        // curving replaces any rotation.
        assertTrue(curved.isNotEmpty() && curved.all { it.curveText > 0 && ' ' in it.text } && lines.last().curveText == 0f)
        assertTrue(lines.all { it.orgRotate == 0f })
    }

    @Test
    fun decorationUnitsSitAroundTheText() {
        val bar = unit("ShapeUnit", 200, 10)
        // Rates of 100 make the header and footer always appear; centred text lets both bars share
        // one centre.
        setup(block("AlgCtrl" to mapOf("Alignment" to "Center"), "UseImgHeaderRate" to 100, "ImgHeaderCtrl" to mapOf("Image" to bar),
            "UseImgFooterRate" to 100, "ImgFooterCtrl" to mapOf("Image" to bar), "HeaderSplitCtrl" to mapOf("LineSpacing" to 10)))
        var result = generate()
        val header = result.unit(GraphicUnitGeneratedType.header).single().orgFrame
        val footer = result.unit(GraphicUnitGeneratedType.footer).single().orgFrame
        val lines = result.lines().map { it.orgFrame }
        // Every line sits below the header, the quote lines above the footer, and the author below
        // it.
        assertTrue(lines.all { it.y >= header.bottom } && lines.dropLast(1).all { it.bottom <= footer.y } && lines.last().y >= footer.bottom)
        assertEquals(header.center.x, footer.center.x, 0.5f)

        // An oval background sized to the text with InvertedColor: every line must fit inside it
        // and take an inverted colour unlike the oval's.
        val oval = unit("ShapeUnit", 300, 200, "ShapeType" to "Eclipse", "SmartTextSize" to "{0.6, 0.6}", "InvertedColor" to true)
        setup(block("UseImgBackgroundRate" to 100, "ImgBackgroundCtrl" to mapOf("Image" to oval)))
        result = generate()
        val background = result.unit(GraphicUnitGeneratedType.background).single()
        assertEquals(ShapeUnitType.eclipse, (background.`object` as ShapeUnit).shapeType)
        assertTrue(result.lines().all { it.orgFrame.isInside(background.orgFrame) && it.isColorInverted && it.invertedColor != background.targetColor })

        // A 10 x 300 block unit aligned left: all text must start at or right of its right edge.
        setup(block("UseImgBlockRate" to 100, "ImgBlockCtrl" to mapOf("Image" to unit("ShapeUnit", 10, 300,
            "SmartTextSize" to "{300, 300}", "BlockAlignmentCtrl" to mapOf("Alignment" to "Left")))))
        result = generate()
        val block = result.unit(GraphicUnitGeneratedType.block).single().orgFrame
        assertTrue(result.lines().all { it.orgFrame.x >= block.right - 0.01f })

        // A split line is always added after lines and never before the first one.
        setup(block("UseImgSplitLineRate" to 100, "UseImgSplitLineAtBeginningRate" to 0, "ImgSplitLineCtrl" to mapOf("Image" to bar)))
        result = generate()
        val order = result.steps.filter { it is TextDrawingStep || it is ImageDrawingStep }.map { it is TextDrawingStep }
        // A split unit after each line but the author's.
        assertEquals(List(result.lines().size - 1) { listOf(true, false) }.flatten() + true, order)
    }

    @Test
    fun imageUnitWhosePictureIsMissingDrawsTheTextAlone() {
        // An image unit whose picture can't be found: drawing must still put the text's pixels on
        // the canvas.
        setup(block("UseImgHeaderRate" to 100, "ImgHeaderCtrl" to mapOf("Image" to unit("ImageUnit", 200, 40, "ImageName" to "style999_missing"))))
        val result = generate()
        val size = CGSize(400f, 400f * result.frame.height / result.frame.width)
        assertTrue(result.drawToSize(size, CGSize.zero, config).opaquePixels() > 0)
    }

    @Test
    fun predefinedPartsAndVariantBlocks() {
        // Predefine holds named parts: the "fonts" controller is used by name in main, and
        // ObjectSequence lists only "main".
        val fonts = mapOf("Type" to "StyleFontController", "Name" to "fonts", "Font" to mapOf("FontName" to "BebasNeue.otf", "FontSize" to 40))
        // WidthCtrl is removed and given again under the dotted key "WidthCtrl.SizeRange".
        val main = block("Type" to "StyleTextBlock", "Name" to "main", "FontCtrl" to "fonts", "AlgCtrl" to mapOf("Alignment" to "Right")) - "WidthCtrl" +
            ("WidthCtrl.SizeRange" to "{200, 300}")
        setup("main", root = mapOf("Predefine" to listOf(fonts, main)))
        val lines = generate().lines()
        assertEquals(listOf("BebasNeue.otf"), lines.map { it.fontName }.distinct())
        assertEquals(0f, lines.maxOf { it.orgFrame.right } - lines.minOf { it.orgFrame.right }, 0.5f)

        // Blocks of a sequence take turns from one generation to the next.
        setup(block("AlgCtrl" to mapOf("Alignment" to "Left")), block("AlgCtrl" to mapOf("Alignment" to "Right")))
        // With two blocks, four generations give left, right, left, right, one block per
        // generation.
        assertEquals(List(4) { listOf("left", "right")[it % 2] }, List(4) { generate().lines().map { it.alignment.name }.distinct().single() })

        // A block that stops after three words hands the rest of the text to the next one.
        setup(block("MinNumberOfWords" to 3, "AlgCtrl" to mapOf("Alignment" to "Left")), block("AlgCtrl" to mapOf("Alignment" to "Right")))
        val parts = generate().lines()
        // Joining the parts rebuilds the quote, newline as a space, with " -Author" appended, so
        // the hand-over loses or repeats no word.
        assertEquals(QUOTE.replace('\n', ' ') + " -Author", parts.joinToString(" ") { it.text })
        assertEquals(listOf("left", "right"), parts.map { it.alignment.name }.distinct())
    }

    @Test
    fun justifiedAngledLinesMoveUpIntoTheGapsBetweenThem() {
        // Justified lines at 0.3 rad with an overlap rate of 100: some line must start more than a
        // pixel above the bottom of the one before.
        setup(block("AlgCtrl" to mapOf("Alignment" to "Justify"), "AngleCtrl" to mapOf("Angle" to 0.3), "GlobalOverlapAngledTextRate" to 100))
        assertTrue(generate().lines().zipWithNext().any { (above, below) -> below.orgFrame.y < above.orgFrame.bottom - 1f })
    }

    @Test
    fun inTextImagesNeedingMoreWordsThanALineHasLeaveTheLinePlain() {
        // An in-text unit needing 20 words, far more than the two or three words a line holds.
        setup(block("UseImgInTextRate" to 100, "UseImgWordTextRate" to 100, "ImgTextCtrl" to mapOf("Image" to unit("ShapeUnit", 30, 30, "MinWords" to 20))))
        var lines: List<TextDrawingStep>? = null
        // Laid out aside, so a layout that never ends fails the test instead of hanging it.
        thread(isDaemon = true) { lines = generate().lines() }.join(20_000)
        assertEquals(QUOTE.replace('\n', ' ') + " -Author", lines?.joinToString(" ") { it.text })
    }

    @Test
    fun fontSizesStayInDpFromLineToLine() {
        // A font without a size draws at 15, as one sized 15 does.
        val fonts = listOf(mapOf("FontName" to "BebasNeue.otf"), mapOf("FontName" to "BebasNeue.otf", "FontSize" to 15))
        setup(block("ScaleFontToFitWRate" to 0, "FontCtrl" to mapOf("Fonts" to fonts)))
        // Sizes are compared in hundredths, and both fonts must give a single size.
        assertEquals(1, generate().lines().map { Math.round(it.newFontSize * 100) }.distinct().size)

        // Each line is fitted to the width and the next one counts its words at that size, so it takes as many alike words.
        setup(block("UseWidthRate" to 100, "WidthCtrl" to mapOf("SizeRange" to "{600, 601}")))
        // Twelve identical words, so any difference in word count per line comes from the size
        // each line was fitted at.
        val words = engine.generateSteps(List(12) { "word" }.joinToString(" "), null, config)!!.lines().map { it.text.split(" ").size }
        assertTrue(words.toString(), words[1] >= words[0])
    }

    @Test
    fun imagesKeepTheUserAlphaInInvertMode() {
        setup(block("UseImgHeaderRate" to 100, "ImgHeaderCtrl" to mapOf("Image" to unit("ShapeUnit", 200, 10))))
        val header = generate().unit(GraphicUnitGeneratedType.header).single()
        // Invert mode is set on the config before the unit draws.
        config.userInvertMode = true
        // A layer the size of the header, filled opaque black and shifted so the header's origin
        // lands on its corner.
        val layer = Bitmap.createBitmap(header.orgFrame.width.toInt(), header.orgFrame.height.toInt(), Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        header.setCanvas(Canvas(layer).apply { translate(-header.orgFrame.x, -header.orgFrame.y) }, config)
        header.enableUserControl = true
        header.userAlpha = 0.5f
        header.draw()
        // The bar punches a half-transparent hole in the inverted layer.
        assertEquals(128f, (layer.getPixel(layer.width / 2, layer.height / 2) ushr 24).toFloat(), 2f)
    }

    @Test
    fun rectanglesSideBySideOnOneLineDoNotIntersect() {
        val left = CGRect(0f, 0f, 10f, 10f).applyVertexRotate(0f)
        // Unrotated 10 x 10 squares: one at x 20 leaves a gap after x 10; one at x 5 overlaps by
        // 5.
        assertFalse(IsRectangleIntersected(left, CGRect(20f, 0f, 10f, 10f).applyVertexRotate(0f)))
        assertTrue(IsRectangleIntersected(left, CGRect(5f, 0f, 10f, 10f).applyVertexRotate(0f)))
    }

    @Test
    fun gradientEndsSitOnTheMiddleOfARectAwayFromTheTop() {
        // A rect at y 100 with height 100: both ends sit at y 150, its middle, and at its left and
        // right edges x 0 and 200.
        val ends = config.getPointsFromAngleInRect(CGRect(0f, 100f, 200f, 100f))
        assertEquals(listOf(CGPoint(0f, 150f), CGPoint(200f, 150f)), listOf(ends.beginPoint, ends.endPoint))
    }

    @Test
    fun wordsSplitAtSpacesAndBreaksAndMergeOnlyWithinALine() {
        // The double space gives no empty word, and the blank line marks a single break on "so".
        val words = "I am  so\n\nok now".splitToArrayWithConfig(config)
        assertEquals(listOf("I", "am", "so|", "ok", "now"), words.map { it.string + if (it.lineBreak) "|" else "" })
        repeat(10) {
            // Checked over ten calls: text and order are kept, "so" still ends its line, and
            // merging yields fewer than five pieces.
            val merged = words.mergeWords(3, 100).map { it.string + if (it.lineBreak) "|" else "" }
            assertTrue(merged.toString(), merged.joinToString(" ") == "I am so| ok now" && merged.any { it.endsWith("so|") } && merged.size < 5)
        }
        // With 0 as the second argument the words come back as they were.
        assertEquals(words, words.mergeWords(3, 0))
        config.autoLineBreak = false
        // Without automatic line breaks, the text splits only at breaks, inner spaces are kept and
        // the blank line gives no piece.
        assertEquals(listOf("I am  so", "ok now"), "I am  so\n\nok now".splitToArrayWithConfig(config).map { it.string })
    }

    companion object {
        /**
         * Two lines joined by a newline; the tests add the author after it.
         */
        const val QUOTE = "Whatever you are, be a good one\nand never give up"
    }
}
