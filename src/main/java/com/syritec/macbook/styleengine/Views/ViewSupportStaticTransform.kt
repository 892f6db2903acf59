/*
 * Lets a view expose an optional matrix for its static transformation.
 */
package com.syritec.macbook.styleengine.Views

import android.graphics.Matrix

interface ViewSupportStaticTransform {
    val staticTransform: Matrix?
}
