/*
 * Callback pair that receives either the loaded billing product details or the BillingResult of a
 * failed product query.
 */
package com.syritec.macbook.styleengine.IAP

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

interface ProductListLoadedListener {
    fun onProductListDetailsLoaded(list: List<ProductDetails>)
    fun onProductListDetailsLoadedFailed(billingResult: BillingResult)
}
