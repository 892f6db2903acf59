/*
 * Serves as an empty abstract root type for user action classes.
 */
package com.syritec.macbook.styleengine.UserAction

abstract class BaseUserAction
