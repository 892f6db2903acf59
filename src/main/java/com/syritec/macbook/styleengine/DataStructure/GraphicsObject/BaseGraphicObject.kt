/*
 * Base for drawable graphic objects whose properties are filled through key-value setting and then
 * used to size and place the graphic inside a drawing step's frame. Alignment values pass through
 * GetRefineAligmentValueFromObjs before they are stored. Linked objects and block controllers pass
 * through PredefineBucket before they are stored. The smart sizes turn a frame size into text or
 * image sizes, and the reverse, using the same encoding. A draw pass calls drawOnStep, which
 * subclasses override, and graphicObjectFrameOnStepFrame then places the object with the alignment
 * shift tables.
 */
package com.syritec.macbook.styleengine.DataStructure.GraphicsObject

import com.dd.plist.NSArray
import com.dd.plist.NSString
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGRect
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.BaseDrawingStep
import com.syritec.macbook.styleengine.DataStructure.SFRange
import com.syritec.macbook.styleengine.DataStructure.StyleController.StyleBlockAlignmentController
import com.syritec.macbook.styleengine.Extensions.getRandom
import com.syritec.macbook.styleengine.StyleEngine.InitDxDyInv
import com.syritec.macbook.styleengine.StyleEngine.KeyValueSetObject
import com.syritec.macbook.styleengine.StyleEngine.PredefineBucket
import com.syritec.macbook.styleengine.StyleEngine.DxImgShift
import com.syritec.macbook.styleengine.StyleEngine.DyImgShift
import kotlin.math.max
import kotlin.math.min

// base graphic object (image object)
abstract class BaseGraphicObject : KeyValueSetObject() {

    override var name: String? = null
    var alignment: GraphicUnitAlignment = GraphicUnitAlignment.center
    var useSubObjectsRate = 100
    var subObjects:List<Any>? = null
    var shouldDrawSubObject = true
    var useLinkedObjBound = false
    var useSmartTextBound = false
    var allowCurveTextUp = SFRange(0.0,0.0)
    var allowCurveTextDown = SFRange(0.0,0.0)
    var textShift = CGPoint.zero
    /**
     * Each axis reads as an absolute size above 3, a ratio from just above 0 to 3, an offset when
     * negative, and no change when zero.
     */
    var smartTextSize = CGSize.zero
    var smartImageSize = CGSize.zero
    var secondSmartImageSize = CGSize.zero
    var linkedObj: BaseGraphicObject? = null
    var matchBoundText = false
    var matchTextHeight = false
    var minWords = 0
    var maxWords = 0
    var wholeLineOnly = false
    var invertedColor = false
    var subObjectInvertedColor = false
    var blockAlignmentCtrl = StyleBlockAlignmentController()
    /**
     * Cleared back to zero by resetToDrawANewSection before each new section.
     */
    var parentTextBounce = CGSize.zero
    var respectRatio = 0f
    var blockContainsHeader = false
    var blockContainsFooter = false
    var imageAndTextFullFillWidthRate = 0f
    /**
     * The min and max pairs may be given in either order, because requestSize sorts each pair.
     */
    var minHeight = 0f
    var maxHeight = 0f
    var minWidth = 0f
    var maxWidth = 0f

    /**
     * Maps a string, or an array of strings, to GraphicUnitAlignment. Any other value is returned
     * unchanged.
     */
    fun GetRefineAligmentValueFromObjs(obj: Any):Any {
        var rObjList = mutableListOf<Any>()
        var rObj: Any? = null
        // only strings and arrays are refined
        if (obj is NSString || obj is NSArray) {

            //if is a string
            if (obj is NSString) {
                rObjList.add(obj)
            }

            //if is a array
            if (obj is NSArray) {
                rObjList.addAll(obj.array)
            }
            val list = mutableListOf<Any>()
            // Non-string array elements are dropped, so the result list can be shorter than the
            // array.
            rObjList.forEach {
                var aligment: GraphicUnitAlignment = GraphicUnitAlignment.center
                if (it is NSString) {
                    // Matching is case-insensitive containment, so "center" must be tested last:
                    // "topCenter" and "centerLeft" would otherwise match it. A string that matches
                    // nothing falls back to center.
                    if (it.content.contains("topleft", true)) {
                        aligment = GraphicUnitAlignment.topLeft
                    } else if (it.content.contains("topCenter", true)) {
                        aligment = GraphicUnitAlignment.topCenter
                    } else if (it.content.contains("topRight", true)) {
                        aligment = GraphicUnitAlignment.topRight
                    } else if (it.content.contains("centerRight", true)) {
                        aligment = GraphicUnitAlignment.centerRight
                    } else if (it.content.contains("bottomRight", true)) {
                        aligment = GraphicUnitAlignment.bottomRight
                    } else if (it.content.contains("bottomCenter", true)) {
                        aligment = GraphicUnitAlignment.bottomCenter
                    } else if (it.content.contains("bottomLeft", true)) {
                        aligment = GraphicUnitAlignment.bottomLeft
                    } else if (it.content.contains("centerLeft", true)) {
                        aligment = GraphicUnitAlignment.centerLeft
                    } else if (it.content.contains("fitWidthStrectHeight", true)) {
                        aligment = GraphicUnitAlignment.fitWidthStrectHeight
                    } else if (it.content.contains("fitHeightStrectWidth", true)) {
                        aligment = GraphicUnitAlignment.fitHeightStrectWidth
                    } else if (it.content.contains("fullFill", true)) {
                        aligment = GraphicUnitAlignment.fullFill
                    } else if (it.content.contains("center", true)) {
                        aligment = GraphicUnitAlignment.center
                    }
                    list.add(aligment)
                }
            }
            // if result is array
            if (obj is NSArray) {
                rObj = list
            } else if (list.size > 0) {
                rObj = list.first()
            } else {
                rObj = obj
            }
        } else {
            rObj = obj
        }

        return rObj!!
    }

    override fun setValueForKeypath(value: Any, keyPath: String) {
        super.setValueForKeypath(value, keyPath)
    }


    override fun setValueForKey(value: Any, key: String) {
        var refineValue: Any = value
        // Only these three keys are converted before storing. Any other key reaches super
        // unchanged, and a null from forceDataObject keeps the raw value.
        when(key) {
            "Alignment" -> refineValue =  GetRefineAligmentValueFromObjs(value)
            "LinkedObj" -> PredefineBucket.forceDataObject(value,BaseGraphicObject::class)?.let { refineValue = it }
            "BlockAlignmentCtrl" -> PredefineBucket.forceDataObject(value, StyleBlockAlignmentController::class)?.let { refineValue = it }
        }
        super.setValueForKey(refineValue, key)
    }

    fun requestSize():CGSize {
        // Takes the smaller bound plus getRandom of the span. With minWidth 100 and maxWidth 60,
        // this gives 60 + getRandom(40).
        val rw: Float = min(minWidth,maxWidth)+  getRandom(max(minWidth,maxWidth) - min(minWidth,maxWidth))
        val rh: Float = min(minHeight,maxHeight)+  getRandom(max(minHeight,maxHeight) - min(minHeight,maxHeight))
        return CGSize(rw, rh)
    }



    /**
     * Applies the smart size to sz one axis at a time. With sz width 200, a smart width of 150
     * gives 150, 0.5 gives 100, -20 gives 180, and 0 gives 200.
     */
    fun generateFromSmartSizeFromOrgSize(smartsz:CGSize,sz:CGSize):CGSize {
        var rw = sz.width
        var rh = sz.height
        if (smartsz.width > 3f) {
            rw = smartsz.width
        } else if (smartsz.width > 0f) {
            rw = sz.width * smartsz.width
        } else if (smartsz.width < 0f) {
            rw = sz.width + smartsz.width
        }

        if (smartsz.height > 3f) {
            rh = smartsz.height
        } else if (smartsz.height > 0f) {
            rh = sz.height * smartsz.height
        } else if (smartsz.height < 0f) {
            rh = sz.height + smartsz.height
        }

        return CGSize(rw, rh)
    }

    /**
     * Reverses generateFromSmartSizeFromOrgSize: a ratio divides, an offset subtracts, and an
     * absolute size keeps sz. With a smart width of 0.5, a width of 100 goes back to 200.
     */
    fun generateFromSmartSizeFromResultSize(smartsz:CGSize,sz:CGSize):CGSize {
        var rw = sz.width
        var rh = sz.height
        if (smartsz.width > 3f) {
            rw = sz.width
        } else if (smartsz.width > 0f) {
            rw = sz.width / smartsz.width
        } else if (smartsz.width < 0f) {
            rw = sz.width - smartsz.width
        }

        if (smartsz.height > 3f) {
            rh = sz.height
        } else if (smartsz.height > 0f) {
            rh = sz.height / smartsz.height
        } else if (smartsz.height < 0f) {
            rh = sz.height - smartsz.height
        }

        return CGSize(rw, rh)
    }

    fun generateTextSizeFromImgSize(sz:CGSize):CGSize {
        return generateFromSmartSizeFromOrgSize(smartTextSize,sz)
    }

    fun generateRealSizeFromTextSize(sz:CGSize):CGSize {
        return generateFromSmartSizeFromResultSize(smartTextSize,sz)
    }

    fun generateImgSizeFromBound(sz:CGSize):CGSize {
        return generateFromSmartSizeFromOrgSize(smartImageSize,sz)
    }

    /**
     * smartImageSize acts as the leading margin and secondSmartImageSize as the trailing one. With
     * sz 200x100 and smart heights 0.1 and 0.2, the margins are 10 and 20, so the result starts at
     * y 10 with height 70.
     */
    fun generateSmartTextBoundFromImgSize(sz:CGSize):CGRect {
        val realImgHeight = generateFromSmartSizeFromOrgSize(smartImageSize, sz)
        val secondImgHeight = generateFromSmartSizeFromOrgSize(secondSmartImageSize, sz)
        val imgOrigin = CGPoint.zero
        val imgSize = sz.copy()
        // An axis is inset only when both margins fit strictly inside it. Otherwise that axis
        // keeps the full size at origin 0.
        if (realImgHeight.height + secondImgHeight.height < sz.height) {
            imgOrigin.y = realImgHeight.height
            imgSize.height = sz.height - realImgHeight.height - secondImgHeight.height
        }

        if (realImgHeight.width + secondImgHeight.width < sz.width) {
            imgOrigin.x = realImgHeight.width
            imgSize.width = sz.width - realImgHeight.width - secondImgHeight.width
        }

        return  CGRect(imgOrigin,imgSize)
    }

    fun resetToDrawANewSection(){
        parentTextBounce = CGSize.zero
    }
    open fun drawOnStep(step: BaseDrawingStep, rect:CGRect) {
        // Subclasses override this to draw, and InitDxDyInv runs first.
        InitDxDyInv()
    }
    protected open fun graphicObjectFrameOnStepFrame(size:CGSize, bigFrame:CGRect, alignment: GraphicUnitAlignment):CGRect {
        var center = bigFrame.center
        // Half of the spare space on each axis. A 40-wide object in a 100-wide frame has a half
        // slack of 30.
        val dgHalfRect = (bigFrame.size - size)*0.5f
        // The shift factors are looked up by alignment ordinal, so the enum order must line up
        // with DxImgShift and DyImgShift. A factor f moves the center by 30*f in the example
        // above.
        center = center + CGSize(dgHalfRect.width * DxImgShift[alignment.ordinal],dgHalfRect.height * DyImgShift[alignment.ordinal])
        return CGRect(center - size * 0.5f,size)
    }

}
