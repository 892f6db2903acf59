/*
 * Declares a contract for anything that exposes an optional, possibly null image name.
 */
package com.syritec.macbook.styleengine.Activities

interface ImageItem {
    val imageName: String?
}
