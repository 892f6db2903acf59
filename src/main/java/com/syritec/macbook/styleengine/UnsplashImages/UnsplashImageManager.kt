/*
 * Wraps the Unsplash REST API in one Retrofit client with Gson parsing. Each public method fills
 * in the access key and page size and returns an unexecuted Call for the caller to run. The
 * exception is triggerDownloadImage, which enqueues its own request and only logs the outcome.
 * Photos parse into UnsplashImage, and search pages parse into UnsplashSearchResult.
 */
package com.syritec.macbook.styleengine.UnsplashImages

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

object UnsplashImageManager {
    /**
     * A JVM system property can override the host; without it, the public API host is used.
     */
    private val baseURL = System.getProperty("unsplash.baseUrl", "https://api.unsplash.com")
    private const val clientId = "YOUR_UNSPLASH_ACCESS_KEY"

    /**
     * Every method sends the key as the client_id query parameter, and a leading slash in a path
     * resolves it against the host root.
     */
    interface UnsplashService {
        @GET("/photos")
        fun getFeaturedImages(@Query("client_id") client_id: String,
                              @Query("per_page") perPage: Int,
                              @Query("page") page: Int): Call<List<UnsplashImage>>

        @GET("/photos/random")
        fun getRandomImage(@Query("client_id") client_id: String): Call<UnsplashImage>

        @GET("/search/photos")
        fun searchImages(@Query("client_id") client_id: String,
                         @Query("per_page") perPage: Int,
                         @Query("page") page: Int,
                         @Query("query") searchTerm: String): Call<UnsplashSearchResult>

        @GET
        fun triggerDownloadImage(@Url url: String, @Query("client_id") client_id: String): Call<DownloadTriggeringResult>
    }

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseURL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    private val service: UnsplashService = retrofit.create(UnsplashService::class.java)

    /**
     * Both list endpoints ask for 20 items per page, and callers start at page 1 by default.
     */
    const val perPage: Int = 20
    const val appName = "syritec"
    const val homepage = "https://unsplash.com"

    fun getFeaturedImages(page: Int = 1): Call<List<UnsplashImage>> {
        return service.getFeaturedImages(client_id = clientId, perPage = perPage, page = page)
    }

    fun searchImages(searchTerm: String, page: Int = 1): Call<UnsplashSearchResult> {
        return service.searchImages(client_id = clientId, searchTerm = searchTerm, perPage = perPage, page = page)
    }

    fun triggerDownloadImage(image: UnsplashImage){
        // Images without a download_location are skipped, and no request is made.
        val downloadLocation = image.downloadLocation ?: return
        service.triggerDownloadImage(url = downloadLocation, client_id = clientId).enqueue(object : Callback<DownloadTriggeringResult> {
            override fun onResponse(call: Call<DownloadTriggeringResult>, response: Response<DownloadTriggeringResult>) {
                // body() is null for non-2xx responses, which is why errorBody() is checked next.
                val result = response.body()
                with(result) {
                    if(result != null){
                        Log.d("Unsplash", "Download URL: ${result.url}")
                    }else if(response.errorBody() != null){
                        val errorBody = response.errorBody()
                        errorBody?.run {
                            // string() consumes the error stream, so it can be read only once.
                            Log.d("Unsplash", "Error: ${this.string()}")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<DownloadTriggeringResult>, t: Throwable){
                Log.d("Unsplash", "Failure: ${t.message}")
            }
        })
    }

    fun getRandomImage(): Call<UnsplashImage> {
        return service.getRandomImage(clientId)
    }

}
