/*
 * Callback contract that reports a change in subscription status as a single boolean.
 */
package com.syritec.macbook.styleengine.IAP

interface OnSubscriberStateChanged {
    fun onSubscriberStateChanged(subscribed: Boolean)
}
