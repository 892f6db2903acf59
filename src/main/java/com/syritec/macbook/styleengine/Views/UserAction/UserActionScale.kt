/*
 * Grows the view step's user scale by an additive width and height delta, and keeps the total
 * applied so the reverse action can subtract it.
 */
package com.syritec.macbook.styleengine.Views.UserAction

import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.Views.StepDrawingView

data class UserActionScale(var size: CGSize = CGSize.zero) : UserAction() {
    private var finalScale = CGSize.zero

    //region inheritance
    override fun makeReverseAction(): UserAction {
        return UserActionScale(CGSize(-finalScale.width, -finalScale.height))
    }

    override fun applyToView(view: StepDrawingView) {
        view.getStep().userScale.width += size.width
        view.getStep().userScale.height += size.height

        // Applying (0.5, 0) twice totals (1, 0), so the reverse action adds -1 to the width.
        finalScale.width += size.width
        finalScale.height += size.height

        super.applyToView(view)
    }
    //endregion
}
