/*
 * Callback the style grid calls with the StyleIndex of a tapped row.
 */
package com.syritec.macbook.styleengine.Activities

interface StyleIndexClickListener {

    fun onClick(item: StyleIndex);
}
