package com.syritec.macbook.styleengine.DataStructure.StyleBlock

import com.syritec.macbook.styleengine.StyleEngine.KeyValueSetObject

/**
 * Base of the style blocks, whose properties are set by key from the style data.
 */
abstract class StyleBaseBlock : KeyValueSetObject()
