package com.syritec.macbook.styleengine.Views

/**
 * Log tag used for gesture output.
 */
private const val DEBUG_TAG = "Gestures"
