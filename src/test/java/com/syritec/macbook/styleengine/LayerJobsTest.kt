/*
 * Tests layer mode, where one line of the styled text, a StepDrawingView layer, is framed and
 * edited on its own. Layers are located by mapping each frame through the section view's current
 * transformation into style-view coordinates, so presses land where a layer is drawn and moves are
 * measured in screen pixels. The tests cover entering and leaving the mode, hit testing on tilted
 * layers, dragging, the arrow, size and rotation controls, colour and alpha, and undoing actions.
 * Most of them compare an untouched second layer before and after, to show that only the selected
 * layer changed.
 */
package com.syritec.macbook.styleengine

import android.view.KeyEvent
import android.view.View
import android.view.animation.Transformation
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.DataStructure.CGPoint
import com.syritec.macbook.styleengine.DataStructure.CGSize
import com.syritec.macbook.styleengine.Views.StepDrawingView
import com.syritec.macbook.styleengine.Views.StyleTextMode
import com.syritec.macbook.styleengine.Views.UserAction.UserActionRotate
import com.syritec.macbook.styleengine.Views.UserAction.UserActionScale
import com.syritec.macbook.styleengine.Views.UserAction.UserActionTranslate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class LayerJobsTest {

    /** A layer's frame corners on the picture, through the text's transform as it is drawn. */
    private fun StartActivity.corners(layer: StepDrawingView): List<CGPoint> {
        // The section view holds the layers. refreshTransform fills a Transformation whose matrix
        // is the transform the text is drawn with.
        val section = styleView.sectionView
        val drawn = Transformation().also { section.refreshTransform(it) }.matrix
        // The frame's corner points are flattened to x, y pairs, because mapPoints maps a float
        // array in place.
        val xy = layer.realRectInParentView().flatMap { listOf(it.x, it.y) }.toFloatArray().also { drawn.mapPoints(it) }
        // Mapped points are relative to the section view, so its left and top are added. The frame
        // must give at least four corners.
        return (0 until 4).map { CGPoint(xy[2 * it] + section.left, xy[2 * it + 1] + section.top) }
    }

    /**
     * The drawn centre is the average of the four mapped corners.
     */
    private fun StartActivity.centre(layer: StepDrawingView) =
        corners(layer).let { c -> CGPoint(c.map { it.x }.average().toFloat(), c.map { it.y }.average().toFloat()) }

    /** Width and height of the box around the layer's frame. */
    private fun StartActivity.extent(layer: StepDrawingView) =
        corners(layer).let { c -> CGPoint(c.maxOf { it.x } - c.minOf { it.x }, c.maxOf { it.y } - c.minOf { it.y }) }

    /**
     * Long-presses at the layer's drawn centre. The layer is then read from the list again after
     * the press.
     */
    private fun StartActivity.pressLayer(index: Int): StepDrawingView {
        val c = centre(layers[index])
        styleView.longPress(c.x, c.y)
        return layers[index]
    }

    /**
     * In layer mode, done and the layer buttons show while share and the style buttons hide. Main
     * mode is the reverse of each check.
     */
    private fun StartActivity.assertMode(layer: Boolean) {
        assertEquals(if (layer) StyleTextMode.Layer else StyleTextMode.Main, styleView.mode)
        assertEquals(layer, view<View>(R.id.doneButton).visibility == View.VISIBLE)
        assertEquals(layer, view<View>(R.id.shareButton).visibility != View.VISIBLE)
        assertEquals(layer, view<View>(R.id.layerButtonContainer).visibility == View.VISIBLE)
        assertEquals(layer, view<View>(R.id.styleButtonContainer).visibility != View.VISIBLE)
    }

    @Test
    fun longPressFramesTheLayerUnderItAndDoneOrBackLeaves() {
        val a = openEditor()
        a.assertMode(false)
        a.pressLayer(1)
        a.assertMode(true)
        // Only layer 1 is framed; every other layer is not.
        assertEquals(a.layers.indices.map { it == 1 }, a.layers.map { it.framed })

        a.view<View>(R.id.doneButton).performClick()
        a.assertMode(false)
        assertTrue(a.layers.none { it.framed })

        a.pressLayer(0)
        assertEquals(a.layers.indices.map { it == 0 }, a.layers.map { it.framed })
        // Back is sent as a down and then an up event. The looper is then idled so the handling
        // queued for it runs before the mode is checked.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        a.assertMode(false)
        assertTrue(a.layers.none { it.framed })
    }

    @Test
    fun aTiltedLayerIsHitWhereItIsDrawn() {
        val a = openEditor()
        a.tapTool(0)
        a.details.find<RecyclerView>(R.id.list).tapItem(10) // Style 13 tilts its lines
        val section = a.styleView.sectionView
        // Each layer is shown alone and the section is drawn. Every pixel with non-zero alpha in
        // its top 8 bits is tested with containsPoint. The index is read row by row: with width
        // 500, index 1203 is (203, 2). At least 90% of drawn pixels must fall inside the layer.
        for (layer in a.layers) {
            // Every layer of this style must be tilted, or the hit check would not cover rotation.
            assertTrue(layer.step.orgRotate != 0f)
            a.layers.forEach { it.visibility = if (it === layer) View.VISIBLE else View.INVISIBLE }
            val pixels = section.snapshot().pixels()
            val drawn = pixels.indices.filter { pixels[it] ushr 24 != 0 }
            val hit = drawn.count { layer.containsPoint(CGPoint((it % section.width).toFloat(), (it / section.width).toFloat())) }
            assertTrue("$hit of ${drawn.size}", hit > 0.9 * drawn.size)
        }
    }

    @Test
    fun aNewTextInLayerModeLeavesNoLayerOfTheOldTextSelected() {
        val a = openEditor()
        a.pressLayer(0)
        // The text screen is opened while in layer mode and Done is pressed. Robolectric does not
        // hand the result back by itself, so receiveResult passes it to the editor.
        val text = openText(a)
        text.findViewById<Button>(R.id.doneButton).performClick()
        shadowOf(a).receiveResult(text.intent, shadowOf(text).resultCode, shadowOf(text).resultIntent)
        settle()
        val selected = a.styleView.sectionView.selectedLayer
        // After the new text, no layer may be selected, or only one of the new layers.
        assertTrue(selected == null || selected in a.layers)
    }

    @Test
    fun dragAndSizePanelArrowsMoveOnlyTheSelectedLayer() {
        val a = openEditor()
        val other = a.pressLayer(1)
        a.tapTool(2) // opening the panel shrinks the picture, so positions are taken after it
        val otherAt = a.corners(other)
        val layer = a.layers[0]
        val from = a.centre(layer)
        // Dragging layer 0 while layer 1 is selected moves layer 0's drawn centre by (50, 20)
        // within half a pixel. The frame passes to layer 0.
        a.styleView.gesture(listOf(from.x to from.y), listOf(from.x + 50 to from.y + 20))
        assertTrue(layer.framed && !other.framed)
        val dragged = a.centre(layer)
        assertEquals(from.x + 50, dragged.x, 0.5f)
        assertEquals(from.y + 20, dragged.y, 0.5f)

        a.view<View>(R.id.transRight).performClick()
        a.view<View>(R.id.transUp).performClick()
        // Each arrow tap moves 3 dp. For example, density 2 gives 6 px. Right adds to x and up
        // takes from y, in screen pixels.
        val step = 3 * a.resources.displayMetrics.density
        assertEquals(dragged.x + step, a.centre(layer).x, 0.5f)
        assertEquals(dragged.y - step, a.centre(layer).y, 0.5f)
        // The other layer's corners must be exactly equal, not just close.
        assertEquals(otherAt, a.corners(other))
    }

    @Test
    fun sizePanelArrowsMoveAlongTheScreenAfterTheTextIsTurned() {
        val a = openEditor()
        a.pressLayer(0)
        a.tapTool(2)
        val (x, y) = a.styleView.width / 2f to a.styleView.height / 2f
        // Both fingers swing from a horizontal to a vertical line around the centre, turning the
        // text a quarter turn.
        a.styleView.gesture(listOf(x - 100 to y, x + 100 to y), listOf(x to y - 100, x to y + 100)) // a quarter turn
        // Read after the turn, because the gesture acts on the whole text with the layer still
        // selected.
        val layer = a.styleView.sectionView.selectedLayer!!
        val from = a.centre(layer)
        a.view<View>(R.id.transRight).performClick()
        // Even after the turn, right moves along the screen's x by 3 dp and leaves y unchanged.
        assertEquals(from.x + 3 * a.resources.displayMetrics.density, a.centre(layer).x, 0.5f)
        assertEquals(from.y, a.centre(layer).y, 0.5f)
    }

    @Test
    fun theReverseOfALayerActionUndoesIt() {
        val layer = openEditor().layers[0]
        val step = layer.step
        for (action in listOf(UserActionRotate(15f), UserActionScale(CGSize(0.5f, -0.25f)), UserActionTranslate(CGPoint(5f, -3f)))) {
            // Copies keep the before values fixed in case an action changes those objects in
            // place.
            val before = Triple(step.userRotate, step.userScale.copy(), step.userTranslate.copy())
            // Each action is applied and then its reverse is applied. A negative scale height is
            // included, so the reverse must handle it too.
            action.applyToView(layer)
            action.makeReverseAction().applyToView(layer)
            assertEquals(before, Triple(step.userRotate, step.userScale, step.userTranslate))
        }
    }

    @Test
    fun sizeSliderScalesOnlyTheSelectedLayerFromATenthToThreeTimes() {
        val a = openEditor()
        val layer = a.pressLayer(0)
        a.tapTool(2)
        val other = a.layers[1]
        val otherAt = a.corners(other)
        val size = a.extent(layer)
        val before = a.styleView.snapshot()
        // The far end of the size slider gives three times the width, within 1%. The grid is
        // hidden once the slide ends.
        a.view<View>(R.id.seekBarScale).slide(1f)
        assertEquals(View.INVISIBLE, a.styleView.grid.visibility)
        assertEquals(size.x * 3, a.extent(layer).x, size.x / 100)
        // The other end gives a tenth of the width and height, within 1 px.
        a.view<View>(R.id.seekBarScale).slide(0f)
        assertEquals(size.x / 10, a.extent(layer).x, 1f)
        assertEquals(size.y / 10, a.extent(layer).y, 1f)
        assertTrue(a.styleView.snapshot().diff(before) > 0)
        assertEquals(otherAt, a.corners(other))
    }

    @Test
    fun rotationSliderTurnsOnlyTheSelectedLayer() {
        val a = openEditor()
        val layer = a.pressLayer(0)
        a.tapTool(1)
        val other = a.layers[1]
        val otherAt = a.corners(other)
        val size = a.extent(layer)
        val before = a.styleView.snapshot()
        // Sliding to 0.75 gives a quarter turn: the box around the layer swaps its width and
        // height within 1 px.
        a.view<View>(R.id.seekBarRotate).slide(0.75f)
        assertEquals(View.INVISIBLE, a.styleView.grid.visibility) // shown only while the bar is held
        assertEquals(size.y, a.extent(layer).x, 1f)
        assertEquals(size.x, a.extent(layer).y, 1f)
        assertTrue(a.styleView.snapshot().diff(before) > 0)
        assertEquals(otherAt, a.corners(other))
    }

    @Test
    fun layerColourAndAlphaChangeOnlyTheSelectedLayer() {
        val a = openEditor()
        val layer = a.pressLayer(0)
        val other = a.layers[1]
        a.tapTool(0)
        // Snapshots of the two layers alone, so the check can show that the colour reached only
        // the selected one.
        val layerLook = layer.snapshot()
        val otherLook = other.snapshot()
        a.details.find<RecyclerView>(R.id.list).tapItem(3)
        assertTrue(layer.snapshot().diff(layerLook) > 0)
        // The other layer's look must not differ at all.
        assertEquals(0.0, other.snapshot().diff(otherLook), 0.0)

        a.view<View>(R.id.alphaSeekBar).slide(0.3f)
        // Sliding to 0.3 sets the selected layer view's alpha to 0.3. The other layer stays fully
        // opaque.
        assertEquals(0.3f, layer.alpha, 0.01f)
        assertEquals(1f, other.alpha)
    }
}
