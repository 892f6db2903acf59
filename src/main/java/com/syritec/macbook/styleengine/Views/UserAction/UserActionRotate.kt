/*
 * Adds a rotation to the view's step and tallies what it has applied, so the change can be undone.
 */
package com.syritec.macbook.styleengine.Views.UserAction

import com.syritec.macbook.styleengine.Views.StepDrawingView

data class UserActionRotate(var rotate: Float = 0f) : UserAction() {
    private var finalRotate = 0f

    //region inheritance
    override fun makeReverseAction(): UserAction = UserActionRotate(-finalRotate)

    override fun applyToView(view: StepDrawingView) {
        view.getStep().userRotate += rotate
        // Applying 10 twice leaves 20 here, so the reverse action rotates by -20.
        finalRotate += rotate

        super.applyToView(view)
    }
    //endregion
}
