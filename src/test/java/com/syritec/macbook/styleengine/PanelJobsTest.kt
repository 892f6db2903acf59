/*
 * Drives the editor's bottom panels with a fresh editor per test. Each test checks both the style
 * view's configuration and the drawn result, taking a snapshot difference as the sign that a
 * change reached the screen. Tile indexes are found once from the full ColorItems palette by
 * content, not by fixed positions. Panels opened by tapTool become a.details, and pages opened
 * from them, such as the gradient editor or the colour picker, become a.action, which Back removes
 * one level at a time. A long press enters layer mode, which changes what the same tool buttons
 * open and where picked colours go.
 */
package com.syritec.macbook.styleengine

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.syritec.macbook.styleengine.Activities.PreferHeightDelegate
import com.syritec.macbook.styleengine.Activities.StartActivity
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorItemFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorPickerFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.GradientFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItemType
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.model.ColorItems
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.ColorSelector
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.GradientInterpolateView
import com.syritec.macbook.styleengine.Fragments.bottom.Colors.views.GradientSlider
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectItemFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Effects.EffectType
import com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Rotation.LayerEdittingRotationFragment
import com.syritec.macbook.styleengine.Fragments.bottom.LayerEditting.Size.LayerEdittingSizeFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Rotate3D.Rotate3DFragment
import com.syritec.macbook.styleengine.Fragments.bottom.Styles.fragments.StyleItemFragment
import com.syritec.macbook.styleengine.StyleEngine.ExportHolder
import com.syritec.macbook.styleengine.Views.StyleTextMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The editor's bottom tool panels: colour, texture, gradient, picker, alpha, effect, 3D, tint, and Back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class PanelJobsTest {
    private val full = ColorItems().ITEMS
    /**
     * indexOfFirst gives -1 when no item matches, and a tap at -1 fails. Each of these tiles must
     * therefore exist in the palette.
     */
    private val gradientTile = full.indexOfFirst { it.type == ColorItemType.GradientColor }
    private val textureTile = full.indexOfFirst { it.type == ColorItemType.TextureColor }
    /**
     * The first tile whose colour list has exactly three entries.
     */
    private val multiTile = full.indexOfFirst { it.colorArr.size == 3 }
    private val redTile = full.indexOfFirst { it.colorArr == listOf(Color.rgb(237, 28, 36)) }
    /**
     * The colour picker tile is taken to be the last item of the palette.
     */
    private val pickerTile = full.lastIndex

    /**
     * In main mode tool 1 opens the colour panel. The list is returned so tiles can be tapped.
     */
    private fun StartActivity.openColours(): RecyclerView { tapTool(1); return details.find(R.id.list) }

    /**
     * Android's conversion gives hue in degrees from 0 to 360, and saturation and value from 0 to
     * 1.
     */
    private fun hsv(color: Int) = FloatArray(3).also { Color.colorToHSV(color, it) }

    @Test
    fun colourTileRecoloursText() {
        val a = openEditor()
        val before = a.styleView.snapshot()
        a.openColours().tapItem(multiTile)
        val after = a.styleView.snapshot()
        // The tile's whole colour list becomes the text's colours, in the same order.
        assertEquals(full[multiTile].colorArr, a.styleView.currentConfig.mainColors)
        assertTrue(before.diff(after) > 0.005)
        val palette = full[multiTile].colorArr.toSet()
        // Over 100 pixels exactly equal to one of the tile's colours shows the text is filled with
        // them unblended.
        assertTrue("text drawn in the tile's colours", after.pixels().count { it in palette } > 100)
    }

    @Test
    fun textureTileFillsText() {
        val a = openEditor()
        val before = a.styleView.snapshot()
        a.openColours().tapItem(textureTile)
        val texture = a.styleView.currentConfig.colorTexture!!
        // The texture is made to the picture's width.
        assertEquals(a.styleView.width, texture.width)
        assertTrue(before.diff(a.styleView.snapshot()) > 0.005)
    }

    @Test
    fun gradientPanelEditsFill() {
        val a = openEditor()
        val cfg = a.styleView.currentConfig
        var shot = a.styleView.snapshot()
        // Compares against the last snapshot and then keeps the new one, so each call judges only
        // the step just taken.
        fun changed(): Boolean { val now = a.styleView.snapshot(); return (shot.diff(now) > 0.002).also { shot = now } }
        a.openColours().tapItem(gradientTile)
        assertTrue(a.action is GradientFragment)
        assertTrue(cfg.isGradientColor)
        assertTrue(changed())

        // Half a turn, right to left: the gradient spans the whole picture and the text its full width
        // (its height is random), so the end colour below always lands on the text.
        a.action.find<SeekBar>(R.id.gradientDirectionSeekBar).progress = 50
        // Progress 50 on the direction bar is stored as 0.5.
        assertEquals(0.5f, cfg.gradAngle)
        assertTrue(changed())

        // The start stop is dragged past the end stop: it stops 0.1 short of it.
        val stops = a.action.find<GradientInterpolateView>(R.id.gradientInterpolateView)
        // Index 1 of gradLocation is the start stop and index 2 the end stop. Dragging the start
        // from 20% to 95% of the bar stops it 0.1 before the end.
        stops.gesture(listOf(stops.width * 0.2f to stops.height / 2f), listOf(stops.width * 0.95f to stops.height / 2f))
        assertEquals(cfg.gradLocation[2] - 0.1f, cfg.gradLocation[1], 1e-4f)
        assertTrue(changed())

        // A tap right of the end stop opens the picker for the end colour.
        stops.gesture(listOf(stops.width * 0.99f to stops.height / 2f))
        val map = a.action.find<ColorSelector>(R.id.colorSelector)
        // The map's hue follows x as a share of 360. A tap at 33% across gives about 120 degrees.
        map.gesture(listOf(map.width * 0.33f to map.height * 0.1f))
        assertEquals(120f, hsv(cfg.gradEndColor!!)[0], 2f)
        assertTrue(changed())

        // Back pops the picker, then the gradient panel.
        a.onBackPressed(); settle()
        // The first Back closes only the picker, leaving the gradient panel open.
        assertTrue(a.action is GradientFragment)
        a.onBackPressed(); settle()
        // The second Back clears the action page and leaves the colour list as the open panel.
        assertNull(a.action)
        assertTrue(a.details is ColorItemFragment)
    }

    @Test
    fun gradientStopsStopAtTheBarEnds() {
        val a = openEditor()
        a.openColours().tapItem(gradientTile)
        val cfg = a.styleView.currentConfig
        val stops = a.action.find<GradientInterpolateView>(R.id.gradientInterpolateView)
        val y = stops.height / 2f
        // The start stop is dragged past the left end and the end stop past the right end. The
        // four-entry location list then reads 0, 0, 1, 1.
        stops.gesture(listOf(stops.width * 0.2f to y), listOf(-stops.width * 0.3f to y))
        stops.gesture(listOf(stops.width * 0.8f to y), listOf(stops.width * 1.3f to y))
        assertEquals(listOf(0f, 0f, 1f, 1f), cfg.gradLocation.toList())
        // The start stop, at the very edge, can still be taken.
        stops.gesture(listOf(2f to y), listOf(stops.width * 0.3f to y))
        // A press 2 px from the edge still takes the start stop. It then follows the drag to 30%
        // of the bar.
        assertEquals(0.3f, cfg.gradLocation[1], 0.02f)
    }

    @Test
    fun pickerColourGoesWhereItWasOpened() {
        val a = openEditor()
        val cfg = a.styleView.currentConfig
        val list = a.openColours()
        // Red is applied first so the picker opens on a known colour.
        list.tapItem(redTile)
        list.tapItem(pickerTile)
        // It opens on the text's colour.
        val red = hsv(Color.rgb(237, 28, 36))
        var map = a.action.find<ColorSelector>(R.id.colorSelector)
        val brightness = a.action.find<GradientSlider>(R.id.gradientSeekBar)
        assertEquals(red[0], map.currentHue, 1f)
        assertEquals(red[1], map.currentSaturation, 0.01f)
        // The brightness slider opens at red's value, not at full brightness.
        assertEquals(red[2], brightness.progress, 0.001f)

        val before = a.styleView.snapshot()
        map.gesture(listOf(map.width * 0.5f to map.height * 0.25f))
        // The new colour keeps the picked hue and saturation with the unchanged brightness.
        assertEquals(Color.HSVToColor(floatArrayOf(map.currentHue, map.currentSaturation, red[2])), cfg.mainColor)
        assertEquals(180f, map.currentHue, 1f)
        // Half across gives hue 180. A quarter down gives saturation 0.75, so saturation falls as
        // y grows.
        assertEquals(0.75f, map.currentSaturation, 0.01f)
        // Dragging brightness from 90% to 30% of the bar sets the text colour's value to the
        // slider's progress, below 0.6.
        brightness.gesture(listOf(brightness.width * 0.9f to brightness.height / 2f), listOf(brightness.width * 0.3f to brightness.height / 2f))
        assertEquals(brightness.progress, hsv(cfg.mainColor)[2], 0.01f)
        assertTrue(brightness.progress < 0.6f)
        assertTrue(before.diff(a.styleView.snapshot()) > 0.005)
        // Kept to prove that later picks in other panels leave the text colour alone.
        val textColour = cfg.mainColor
        a.onBackPressed(); settle()

        // From the tint panel it goes to the tint only.
        a.tapTool(4)
        // The last item of the solid palette opens the picker, here from the tint panel.
        a.details.find<RecyclerView>(R.id.list).tapItem(ColorItems(ColorItemFragment.ColorStyle.SingleSolid).ITEMS.lastIndex)
        map = a.action.find(R.id.colorSelector)
        map.gesture(listOf(map.width * 0.75f to map.height * 0.5f))
        // Three quarters across gives 0.75 × 360 = 270 degrees, applied to the tint.
        assertEquals(270f, hsv(cfg.tintColor!!)[0], 1f)
        assertEquals(textColour, cfg.mainColor)
        a.onBackPressed(); settle()

        // In layer mode it goes to the selected layer only.
        a.styleView.longPress()
        a.tapTool(0)
        a.details.find<RecyclerView>(R.id.list).tapItem(ColorItems(ColorItemFragment.ColorStyle.SingleSolid).ITEMS.lastIndex)
        map = a.action.find(R.id.colorSelector)
        map.gesture(listOf(map.width * 0.1f to map.height * 0.5f))
        // A tenth across gives 0.1 × 360 = 36 degrees. It goes to the selected layer's target
        // colour, while the text colour stays as it was.
        assertEquals(36f, hsv(a.styleView.sectionView.selectedLayer!!.step.targetColor!!)[0], 1f)
        assertEquals(textColour, cfg.mainColor)
    }

    @Test
    fun layerAlphaSliderShowsTheTappedLayerNotTheTint() {
        val a = openEditor()
        // After layer mode is entered, the layer colour panel is opened and closed, the middle of
        // the picture is tapped, and the panel is opened again.
        a.styleView.longPress()
        a.tapTool(0)
        a.tapTool(0) // closes the layer colour panel
        a.styleView.gesture(listOf(a.styleView.width / 2f to a.styleView.height / 2f))
        a.tapTool(0)
        // The label reads 100%, the tapped layer's alpha, not the tint's alpha, which starts at
        // 50.
        assertEquals("100%", a.details.find<TextView>(R.id.alphaTextView).text.toString())
    }

    @Test
    fun alphaSliderFadesText() {
        val a = openEditor()
        a.openColours()
        val label = a.details.find<TextView>(R.id.alphaTextView)
        assertEquals("100%", label.text.toString())
        val before = a.styleView.snapshot()
        // Progress 37 shows as 37% and sets the section view's alpha to 0.37.
        a.details.find<SeekBar>(R.id.alphaSeekBar).progress = 37
        assertEquals("37%", label.text.toString())
        assertEquals(0.37f, a.styleView.sectionView.alpha, 1e-4f)
        assertTrue(before.diff(a.styleView.snapshot()) > 0.005)
    }

    @Test
    fun invertCutsTextOutOfBlockAndNoneRestores() {
        val a = openEditor()
        val before = a.styleView.snapshot()
        a.tapTool(2)
        // The effects panel's root view is the list itself. Its tiles sit at each EffectType's
        // ordinal.
        val effects = a.details!!.requireView() as RecyclerView
        effects.tapItem(EffectType.Invert.ordinal)
        assertEquals(EffectType.Invert, a.styleView.currentConfig.textEffect)
        // Invert changes over half the picture.
        assertTrue("a solid block covers the image", before.diff(a.styleView.snapshot()) > 0.5)
        effects.tapItem(EffectType.None.ordinal)
        // None must restore the original picture exactly.
        assertEquals(0.0, before.diff(a.styleView.snapshot()), 0.0)
    }

    @Test
    fun threeDSlidersTiltTextAndResetFlattens() {
        val a = openEditor()
        val section = a.styleView.sectionView
        val before = a.styleView.snapshot()
        a.tapTool(3)
        val horizontal = a.details.find<SeekBar>(R.id.horizontalRotate3D)
        // Horizontal 80 and vertical 30 tilt the section to a Y rotation above 10 and an X
        // rotation below -10.
        horizontal.progress = 80
        a.details.find<SeekBar>(R.id.verticalRotate3D).progress = 30
        assertTrue(before.diff(a.styleView.snapshot()) > 0.005)
        assertTrue(section.rotationY > 10f && section.rotationX < -10f)
        a.details.find<View>(R.id.rotate3DReset).performClick()
        settle()
        // Reset puts the horizontal bar back at 50, the flat middle, and the picture matches the
        // original exactly.
        assertEquals(50, horizontal.progress)
        assertEquals(0.0, before.diff(a.styleView.snapshot()), 0.0)
        assertEquals(0f, section.rotationY, 0f)
    }

    @Test
    fun tintColourAndAlphaCoverBackground() {
        val a = openEditor()
        // Reads the red channel of a pixel near the top-left corner of the picture.
        fun cornerRed() = Color.red(a.styleView.snapshot().getPixel(2, 2))
        val bare = cornerRed()
        a.tapTool(4)
        val alpha = a.details.find<SeekBar>(R.id.alphaSeekBar)
        // The tint alpha bar starts at 50.
        assertEquals(50, alpha.progress)
        a.details.find<RecyclerView>(R.id.list).tapItem(5)
        val half = cornerRed()
        // Tile 5 raises the corner's red by more than 50. Raising the alpha to 80 adds more than
        // 30 further.
        assertTrue(half > bare + 50)
        alpha.progress = 80
        assertTrue(cornerRed() > half + 30)
        // The tint covers only the background; the text's own alpha stays 1.
        assertEquals("the text keeps its opacity", 1f, a.styleView.currentConfig.userAlpha)
    }

    @Test
    fun toolButtonsOpenCloseAndResizeEveryPanel() {
        val a = openEditor()
        val area = a.bottom.requireView()
        // The height of the bottom area with no panel open.
        val strip = area.height
        // Each open must show a panel of the given type and grow the area by that panel's
        // preferred height.
        fun opens(index: Int, type: Class<*>) {
            a.tapTool(index)
            assertTrue(type.isInstance(a.details))
            assertTrue(a.details!!.requireView().isShown)
            assertEquals(strip + (a.details as PreferHeightDelegate).preferHeight, area.height)
        }
        listOf(StyleItemFragment::class.java, ColorItemFragment::class.java, EffectItemFragment::class.java,
            Rotate3DFragment::class.java, ColorItemFragment::class.java).forEachIndexed { i, type -> opens(i, type) }
        // After the loop the tint panel from tool 4 is still open. Tapping 4 again closes it and
        // the area returns to the strip.
        a.tapTool(4)
        assertEquals(strip, area.height)

        a.styleView.longPress()
        assertEquals(StyleTextMode.Layer, a.styleView.mode)
        // In layer mode tools 0 to 2 open colour, rotation and size. Tapping 2 again then closes
        // the size panel.
        listOf(ColorItemFragment::class.java, LayerEdittingRotationFragment::class.java,
            LayerEdittingSizeFragment::class.java).forEachIndexed { i, type -> opens(i, type) }
        a.tapTool(2)
        assertEquals(strip, area.height)
    }

    @Test
    fun backWithNoPanelAsksBeforeExit() {
        val a = openEditor()
        a.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.exit_confirm), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(a.getString(R.string.exit_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The positive button dismisses the dialog and the editor stays open.
        assertFalse(dialog.isShowing || a.isFinishing)

        a.onBackPressed()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.dialog_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // The negative button carries the exit label, and pressing it finishes the editor.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun paletteTexturesOpenAndTintPaletteIsSolid() {
        val assets = org.robolectric.RuntimeEnvironment.getApplication().assets
        val textures = full.filter { it.type == ColorItemType.TextureColor }
        // The palette holds 14 texture tiles. Each texture, its icon, and every icon in the
        // palette must decode from assets.
        assertEquals(14, textures.size)
        for (path in textures.flatMap { listOf(it.texture!!, it.textureIcon!!) } + full.mapNotNull { it.textureIcon }) {
            assertTrue(path, assets.open(path).use { BitmapFactory.decodeStream(it) } != null)
        }
        val solid = ColorItems(ColorItemFragment.ColorStyle.SingleSolid).ITEMS
        // Every solid palette item but the last holds one solid colour. The last is the any-colour
        // item that opens the picker.
        assertTrue(solid.dropLast(1).all { it.type == ColorItemType.SolidColor && it.colorArr.size == 1 })
        assertEquals(ColorItemType.AnyColor, solid.last().type)
    }

    @Test
    fun textureAndGradientNeedProAtExport() {
        val a = openEditor()
        val list = a.openColours()
        // The share button lives in the fragment at topFragment, not in the bottom panels.
        val share = a.supportFragmentManager.findFragmentById(R.id.topFragment).find<View>(R.id.shareButton)
        // Taps a tile, presses share, and reads the pro flag set by that export attempt.
        fun proAfter(tile: Int): Boolean { list.tapItem(tile); share.performClick(); return ExportHolder.needPurchasePro }
        assertTrue(proAfter(textureTile))
        assertFalse(proAfter(redTile))
        assertTrue(proAfter(gradientTile))
        // The gradient tile opened its panel. Back closes it so the colour list can be tapped
        // again.
        a.onBackPressed(); settle()
        // A three-colour fill after a gradient needs no pro, so the flag is worked out again at
        // each export rather than kept from before.
        assertFalse(proAfter(multiTile))
    }
}
