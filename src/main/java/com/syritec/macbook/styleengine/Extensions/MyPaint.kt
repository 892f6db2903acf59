package com.syritec.macbook.styleengine.Extensions

import android.graphics.Paint

/**
 * A paint that remembers the name of the font it draws with, so the font's attributes can be
 * looked up when measuring text.
 */
class MyPaint : Paint() {
    var fontName: String? = null
}
