package com.syritec.macbook.styleengine.UnsplashImages

import com.google.gson.annotations.SerializedName

/**
 * Answer of the download endpoint: the URL of the image file.
 */
data class DownloadTriggeringResult(
        @SerializedName("url") val url: String)
