/*
 * Extension functions that build a fixed text style. The engine-level setup resets the controller
 * and installs a new StyleTextInterface. The interface setup sets its thresholds and adds one text
 * block configured by setupAsSimpleTextBlock. That block gets a text glyph as its image background
 * and an angle sequence that is non-zero only at its first entry.
 */
package com.syritec.macbook.styleengine.StyleEngine

import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.GraphicUnitAlignment
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.ImageUnit
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.ShapeUnit
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.ShapeUnitType
import com.syritec.macbook.styleengine.DataStructure.GraphicsObject.TextUnit
import com.syritec.macbook.styleengine.DataStructure.StyleBlock.StyleTextBlock
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.StyleAngleText
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleSize.StyleLineSplit
import com.syritec.macbook.styleengine.Views.Utils.getDpToPixel

fun StyleLineSplit.setupAsSimpleLineSplit() {
    setObject(getDpToPixel(10F))
}

fun StyleTextBlock.setupAsSimpleTextBlock() {
    fontCtrl.setupAsSimpleFontController()
    lineSplitCtrl.setupAsSimpleLineSplit()
    algCtrl.setupAsRandomTypeOfAlignment()
    useWidthRate = 0
}

fun StyleTextEngine.setupAsSimpleTextStyle() {
    // The reset comes first, and setObject then receives a style whose setup has already finished.
    styleController.resetData()
    val simpleTextStyle = StyleTextInterface()
    simpleTextStyle.setupAsSimpleTextStyle()
    styleController.setObject(simpleTextStyle)
}


fun StyleTextInterface.setupAsSimpleTextStyle() {
    // initData runs before the fields below are assigned, so its defaults cannot overwrite them.
    initData()
    this.name = "Simple text style"

    mergeThresholdCharWordRate = 100
    thresholdCharInWords = 4

    val textBlock = StyleTextBlock()
    textBlock.setupAsSimpleTextBlock()

    blockController.getObjectSequence().add(textBlock)

    val shapeUnit = ShapeUnit()
    // The block is already in the sequence, but the list holds the same reference, so these later
    // changes still reach the added block.
    textBlock.useImgBackgroundRate = 100
    shapeUnit.shapeType = ShapeUnitType.borderRect
    shapeUnit.radius = getDpToPixel(16F)
    shapeUnit.minWidth = 250F
    shapeUnit.maxWidth = 300F
    shapeUnit.minHeight = 280F
    shapeUnit.maxHeight = 330F

    shapeUnit.smartTextSize = CGSize(0.8f,0.8f)
    shapeUnit.smartImageSize = CGSize(0.02f,0.02f)

    val imageElement = ImageUnit().apply {
        imageName = "style055_art_1"
        minWidth = 250f
        maxWidth = 300f
        minHeight = 280f
        maxHeight = 330f
        smartTextSize = CGSize(0.5f,0.75f)
    }

    val textElement = TextUnit().apply {
        font = "StyleTextImages.ttf"
        // 65.toChar() gives the single character "A", and the font set above decides how it is
        // drawn.
        text = 65.toChar().toString()
        minWidth = 250f
        maxWidth = 300f
        minHeight = 280f
        maxHeight = 330f
        alignment = GraphicUnitAlignment.center
        smartTextSize = CGSize(0.5f,0.5f)
    }

    // The text element is installed as the block's image background.
    textBlock.imgBackgroundCtrl.setObject(textElement)

    val textLineWay = StyleAngleText().apply {
        // Builds 16 entries where index 0 is 45 and the rest are 0, for example [45, 0, 0, ...,
        // 0].
        objectSequence = MutableList(16) {if (it == 0) 45 else 0}
        useAngleTextRate = 100
        resetOnNewSection = true
    }

    textBlock.curveTextCtrl = textLineWay
}
