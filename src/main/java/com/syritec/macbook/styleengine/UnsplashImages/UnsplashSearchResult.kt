/*
 * Holds one page of a photo search: overall match count, page count and that page's images.
 */
package com.syritec.macbook.styleengine.UnsplashImages

import com.google.gson.annotations.SerializedName

data class UnsplashSearchResult(
        @SerializedName("total") val total: Int,
        @SerializedName("total_pages") val totalPages: Int,
        @SerializedName("results") val results: List<UnsplashImage>)
