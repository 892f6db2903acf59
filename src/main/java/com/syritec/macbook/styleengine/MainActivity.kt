/*
 * Hosts a drawing view and controls which numbered style it renders. Button handlers either
 * redraw, regenerate with randomDraw, step to the next style, or open StylesActivity, whose chosen
 * index comes back through onActivityResult. The selected index lives in the companion object, so
 * every instance shares it and it lasts until the process ends. getCurrentStyle turns that index
 * into a zero-padded name, and getNextStyle walks it through a fixed set of ranges. When a child
 * view reports that it has finished rendering, that view scales in from three times its size.
 */
package com.syritec.macbook.styleengine

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.ScaleAnimation
import androidx.appcompat.app.AppCompatActivity
import com.syritec.macbook.styleengine.Activities.StylesActivity
import com.syritec.macbook.styleengine.Views.ChildViewRenderingDelegate
import com.syritec.macbook.styleengine.Views.CustomView

class MainActivity : AppCompatActivity(), ChildViewRenderingDelegate {

    lateinit var drawView: CustomView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        drawView = findViewById(R.id.drawView)
        drawView.generateSteps()
    }

    fun redraw(sender: View) {
        println("Redraw")
        drawView.drawOnly()
    }

    fun regenerateAndDraw(sender: View) {
        println("Regenerate & Draw")
        drawView.randomDraw()
    }

    fun chooseStyles(sender: View) {
        val intent = Intent(this, StylesActivity::class.java)
        // The picker receives the current index under STYLE_CURRENT, and its answer is matched in
        // onActivityResult by STYLE_REQUEST.
        intent.putExtra(STYLE_CURRENT, currentIndex)
        startActivityForResult(intent, STYLE_REQUEST)
    }

    fun nextStyle(sender: View) {

        drawView.setupNewStyle(getNextStyle())
        drawView.randomDraw()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == STYLE_REQUEST && data != null) {
            // Any returned intent is applied whatever its resultCode, and a missing STYLE_RES
            // extra gives index 1.
            currentIndex = data.getIntExtra(StylesActivity.STYLE_RES, 1)
            drawView.setupNewStyle(getCurrentStyle())
            drawView.randomDraw()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun childViewRenderingCompleted(sender: Any) {
        if (sender is View) {
            // After a 100 ms delay, the view shrinks from 3x to its normal size over one second,
            // pivoting on its top-left corner.
            Handler().postDelayed({
                val animation = ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f)
                animation.duration = 1000
                sender.startAnimation(animation)
            }, 100)
        }
    }

    companion object {
        val STYLE_REQUEST = 1
        val STYLE_CURRENT = "STYLE_CURRENT"

        private val range1 = 1..9
        private val range2 = 12..19
        private val range4 = 24..42
        private val range5 = 44..49
        val range51 = 51..61
        private val range6 = 63..65
        private val range7 = 67..72
        private val range8 = 74..79
        private val range9 = 81..81

        /**
         * getNextStyle skips the gaps between ranges (10-11, 20-23, 43, 50, 62, 66, 73, 80). The
         * ranges must stay ascending, because the last one sets the wrap point.
         */
        private val rangeList = listOf(range1, range2, range4, range5, range51, range6, range7, range8, range9)
        /**
         * Starts at 4, which is Style004.
         */
        var currentIndex = 4

        /**
         * Pads to three digits, so 4 gives Style004 and 12 gives Style012.
         */
        fun getCurrentStyle() =
                if (currentIndex < 10) "Style00${currentIndex}"
                else "Style0${currentIndex}"


        // Advances to the next index inside one of the ranges, wrapping to the first range past the end
        fun getNextStyle(): String {
            var newIndex = currentIndex + 1

            val lastRange = rangeList.last()
            // Starting from 9, the values 10 and 11 are in no range, so the loop stops at 12.
            // Starting from 81, the loop exits at 82.
            while (newIndex <= lastRange.last) {
                val nextRange = rangeList.find { it.contains(newIndex) }
                if (nextRange != null) break
                newIndex += 1
            }
            // This is reached only past 81, and it restarts the cycle at 1.
            if (newIndex > lastRange.last) {
                newIndex = range1.first
            }
            currentIndex = newIndex

            return getCurrentStyle()
        }
    }
}
