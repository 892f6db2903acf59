/*
 * Base for reversible step edits; applying one ends by calling calculateUserFrame on the view's
 * step.
 */
package com.syritec.macbook.styleengine.Views.UserAction

import com.syritec.macbook.styleengine.Views.StepDrawingView

abstract class UserAction {
    abstract fun makeReverseAction(): UserAction

    open fun applyToView(view: StepDrawingView) {
        view.getStep().calculateUserFrame()
    }
}
