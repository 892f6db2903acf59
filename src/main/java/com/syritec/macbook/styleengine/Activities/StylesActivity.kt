/*
 * Shows a three-column grid of style names and returns the chosen style's index to the caller. The
 * list is built by running each fixed range through styleFilesFromRange. The style passed in
 * through the STYLE_CURRENT extra is shown in bold. A tap sets the tapped item's index as
 * STYLE_RES with RESULT_OK and finishes the activity.
 */
package com.syritec.macbook.styleengine.Activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.syritec.macbook.styleengine.MainActivity
import com.syritec.macbook.styleengine.databinding.ActivityStylesBinding

class StylesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityStylesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStylesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Falls back to 1 when the caller passes no STYLE_CURRENT extra.
        val currentIndex = intent.getIntExtra(MainActivity.STYLE_CURRENT, 1)

        binding.recycleView.apply {
            layoutManager = GridLayoutManager(this@StylesActivity, 3)
            // Indices between ranges (for example 10–11, 20–23, 43) never appear. The order of the
            // ranges sets the grid order.
            val ranges = listOf(1..9,
                12..19,
                24..42,
                44..49,
                51..61,
                63..65,
                67..72,
                74..79,
                81..81)
            val list = mutableListOf<StyleIndex>()
            for (range in ranges) {
                list.addAll(styleFilesFromRange(range))
            }
            adapter = StylesAdapter(this@StylesActivity, list, currentIndex, object:
                StyleIndexClickListener {
                override fun onClick(item: StyleIndex) {
                    setResult(RESULT_OK, Intent().apply {
                        putExtra(STYLE_RES, item.index)
                    })

                    finish()
                }
            })
        }

    }

    companion object {
        val STYLE_RES = "STYLE_RES"
    }


}

fun styleFilesFromRange(range: IntRange): MutableList<StyleIndex> {
    val list = mutableListOf<StyleIndex>()
    for (i in range) {
        // style names are zero-padded to three digits
        if (i < 10) {
            list.add(StyleIndex(i, "Style00$i"))
        } else {
            // Indices 10–99 get one leading zero, so 42 gives "Style042". An index of 100 or more
            // would give "Style0100".
            list.add(StyleIndex(i, "Style0$i"))
        }


    }

    return list
}
