/*
 * Declares one read-only integer, preferHeight, for implementers to provide.
 */
package com.syritec.macbook.styleengine.Activities

interface PreferHeightDelegate {
    val preferHeight : Int
}
