/*
 * Holds two file-private string keys, "param1" and "param2".
 */
package com.syritec.macbook.styleengine.Fragments.middleview

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
