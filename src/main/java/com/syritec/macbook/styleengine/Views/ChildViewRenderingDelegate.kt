/*
 * Defines the callback a child view uses to report that its rendering has finished.
 */
package com.syritec.macbook.styleengine.Views

interface ChildViewRenderingDelegate {
    fun childViewRenderingCompleted(sender: Any)
}
