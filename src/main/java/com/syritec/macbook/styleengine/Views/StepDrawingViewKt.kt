/*
 * Gives a Matrix's inverse as a new Matrix, identity when singular.
 */
package com.syritec.macbook.styleengine.Views

import android.graphics.Matrix

internal fun Matrix.invertClone(): Matrix {
    val matrix = Matrix()
    this.invert(matrix)
    return matrix
}
