/*
 * Models one Unsplash photo parsed by Gson, deriving a referral profile link from the user's
 * username and the download-tracking location from its links.
 */
package com.syritec.macbook.styleengine.UnsplashImages

import com.google.gson.annotations.SerializedName

data class UnsplashImage(
        @SerializedName("id") val id: String,
        @SerializedName("urls") val urls: Map<String, String>,
        @SerializedName("user") val user: Map<String, Any>,
        val links: Map<String, String>){

    val userProfileURL: String?
        get() {
            val userNickName = user["username"]
            // Null when the user map has no username; otherwise the manager's app name becomes
            // utm_source.
            return userNickName?.let { "${UnsplashImageManager.homepage}/@$it?utm_source=${UnsplashImageManager.appName}&utm_medium=referral" }
        }

    val downloadLocation: String?
        get() {
            return links["download_location"]
        }

}
