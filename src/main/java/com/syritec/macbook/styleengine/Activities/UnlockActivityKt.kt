/*
 * Billing helpers: one checks that a billing result's response code is OK, and an Application
 * extension saves a true flag, keyed by the purchase's package name, in a private preferences
 * file.
 */
@file:JvmName("UnlockActivityKt")

package com.syritec.macbook.styleengine.Activities

import android.app.Application
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.syritec.macbook.styleengine.R

fun BillingResult.isOk(): Boolean {
    return this.responseCode == BillingClient.BillingResponseCode.OK
}

private fun Application.recordPurchase(purchase: Purchase) {
    getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().apply {
        putBoolean(purchase.packageName, true)
        commit()
        apply()
    }
}
