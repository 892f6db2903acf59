/*
 * Callbacks the image grid adapter calls when a row's image or author name is tapped.
 */
package com.syritec.macbook.styleengine.Activities

import com.syritec.macbook.styleengine.UnsplashImages.UnsplashImage

interface OnListInteractionListener {
    fun onImageViewClicked(item: UnsplashImage)
    fun onAuthorNameClicked(item: UnsplashImage)
}
