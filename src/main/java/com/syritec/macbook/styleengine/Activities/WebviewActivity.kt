/*
 * Shows a web page. The activity reads a URL string from the launching intent's extras under the
 * WEB_URL key and loads it into its WebView with JavaScript enabled.
 */
package com.syritec.macbook.styleengine.Activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.syritec.macbook.styleengine.databinding.ActivityWebviewBinding

class WebviewActivity : AppCompatActivity() {
    // region Binding view
    private lateinit var binding: ActivityWebviewBinding

    companion object {
        /**
         * Callers put the page address under this extra key when starting the activity.
         */
        val WEB_URL = "WEB_URL"
    }
    // endregion


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        var bundle: Bundle? = null

        if (intent.extras != null) {
            bundle = intent.extras
        }

        if (bundle != null) {
            var url: String? = bundle.getString(WEB_URL)
            // With no extras, or no string under the key, the WebView stays blank.
            if (url != null) {
                binding.webView.settings.javaScriptEnabled = true
                binding.webView.loadUrl(url)
            }

        }
    }



}
