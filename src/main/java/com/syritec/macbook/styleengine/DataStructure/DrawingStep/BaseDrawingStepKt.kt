/*
 * Debug colours as hex strings plus a stroke width; draw parses debugOrgFrameColor and strokes
 * with debugLineWidth.
 */
@file:JvmName("BaseDrawingStepKt")

package com.syritec.macbook.styleengine.DataStructure.DrawingStep

val debugCurveTextArcPathColor = "#ebf909"
val debugFrameFillColor = "#80d637d4"
val debugOrgFrameColor = "#80ff0000"
val debugLineWidth = 2.0f
val debugTextBoundColor = "#ffffae00"
val debugOrgBoundColor = "#ffeaff00"
