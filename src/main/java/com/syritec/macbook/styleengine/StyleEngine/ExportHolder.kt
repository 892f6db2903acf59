/*
 * Process-wide singleton that holds export state: a drawing config that starts as the shared one,
 * the grouped drawing result, the target size, background image sources and type, and a flag for
 * buying pro. Every field is mutable, and readers see whatever value was assigned last.
 */
package com.syritec.macbook.styleengine.StyleEngine

import android.graphics.Bitmap

import com.syritec.macbook.styleengine.Activities.ImagesActivity
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.DataStructure.DrawingStep.GroupDrawingStep

object ExportHolder {
    var config: StyleDrawingConfig = StyleDrawingConfig.sharedConfig
    var currentResult: GroupDrawingStep? = null
    var exportSize: CGSize? = null
    var unsplashFullURL: String? = null
    var unsplashRawURL: String? = null
    var userPicturePath: String? = null
    var backgroundImage: Bitmap? = null
    var backgroundType: ImagesActivity.ImageType? = null
    var needPurchasePro: Boolean = false
}
