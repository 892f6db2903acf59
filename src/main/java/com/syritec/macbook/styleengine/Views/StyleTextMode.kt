/*
 * Main edits the whole text group; Layer edits the selected step.
 */
package com.syritec.macbook.styleengine.Views

enum class StyleTextMode{
    Main,
    Layer
}
