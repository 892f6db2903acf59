/*
 * Marks a split in a drawing sequence with a step that draws nothing.
 */
package com.syritec.macbook.styleengine.DataStructure.DrawingStep

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Simple split step
 */
class SplitDrawingStep  : BaseDrawingStep() {

    companion object {
        fun createSplitDrawingStep(): SplitDrawingStep {
            return SplitDrawingStep()
        }
    }

    /**
     * Canvas and paint are left untouched here.
     */
    override fun actualDrawOn(canvas: Canvas, paint: Paint) {
        // nothing to draw
    }
}
