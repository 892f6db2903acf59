/*
 * Keeps a static handle to the running application so any code can reach its context, and starts
 * billing once at launch.
 */
package com.syritec.macbook.styleengine

import android.app.Application
import android.content.Context
import android.util.Log
import com.syritec.macbook.styleengine.IAP.BillingManager
import com.syritec.macbook.styleengine.utils.AppUtils

class MyApplication : Application() {

    override fun onCreate() {
        // Assigned before the rest of startup, so context is usable during billing setup.
        instance = this
        super.onCreate()

        BillingManager.start(this)

        Log.d("DEBUG", "PRO " + AppUtils.isPRO())
    }

    companion object {
        lateinit var instance: MyApplication
            private set

        val context: Context
            get() = instance.applicationContext
    }
}
