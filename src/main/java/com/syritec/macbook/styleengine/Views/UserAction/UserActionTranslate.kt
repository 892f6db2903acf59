/*
 * Shifts the view step's user translation by a point offset, and records the accumulated shift so
 * the reverse action moves it back.
 */
package com.syritec.macbook.styleengine.Views.UserAction

import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.Views.StepDrawingView

data class UserActionTranslate(var trans: CGPoint = CGPoint.zero) : UserAction() {
    private var finalTranslate = CGPoint.zero

    //region inheritance
    override fun makeReverseAction(): UserAction {
        return UserActionTranslate(CGPoint(-finalTranslate.x, -finalTranslate.y))
    }

    override fun applyToView(view: StepDrawingView) {
        view.getStep().userTranslate.x += trans.x
        view.getStep().userTranslate.y += trans.y

        // Two applies of (5, -3) total (10, -6), which the reverse action negates to (-10, 6).
        finalTranslate.x += trans.x
        finalTranslate.y += trans.y

        super.applyToView(view)
    }
    //endregion
}
