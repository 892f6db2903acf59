/*
 * Builds the ordered palette list ITEMS once, in the constructor, from hard-coded RGB values,
 * texture asset paths and icon paths. The init block picks the contents by style. For Full it
 * first adds one GradientColor entry, fourteen TextureColor entries and twenty-one multi-colour
 * entries. Every style then gets twenty-six single-colour entries and one AnyColor entry last,
 * giving 63 entries for Full and 27 otherwise. Each entry keeps its colours in colorArr as packed
 * Android colour ints, filled by initWith followed by any number of addColor calls. The helper
 * methods only append to ITEMS, so the order of calls in init is the order of the list.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Colors.model

import android.graphics.Color

import com.syritec.macbook.styleengine.Fragments.bottom.Colors.ColorItemFragment

/**
 * style is read only by the init block; any value other than Full skips the gradient, texture and
 * multi-colour entries.
 */
class ColorItems(val style: ColorItemFragment.ColorStyle = ColorItemFragment.ColorStyle.Full) {
    /**
     * colorArr is declared in the body, not the constructor, so the generated equals, hashCode,
     * toString and copy use only type, texture and textureIcon. Two items with different colours
     * therefore compare equal, and copy() gives a fresh, empty colorArr.
     */
    data class ColorItem(val type: ColorItemType = ColorItemType.SolidColor,
                         var texture: String? = null,
                         var textureIcon: String? = null) {
        /**
         * Holds colours in the order they were added; it stays empty for texture, gradient and
         * picker entries, which carry only paths.
         */
        var colorArr : MutableList<Int> = ArrayList()

        /**
         * Resets the list to a single colour, so calling it on a filled item drops the earlier
         * colours; call it before any addColor when building an entry.
         */
        fun initWith (red:Int, green:Int, blue:Int) {
            colorArr.clear()
            addColor(red,green,blue)
        }

        fun addColor(red:Int, green:Int, blue:Int) {
            // Color.rgb packs the channels with full alpha, e.g. (239, 165, 111) becomes
            // 0xFFEFA56F; each channel is expected to be within 0..255.
            colorArr.add(Color.rgb(red,green,blue))
        }
    }

    /**
     * This must stay declared above the init block: Kotlin runs property initialisers and init
     * blocks in source order, so moving it below would leave it null when init appends to it.
     */
    val ITEMS         : MutableList<ColorItem> = ArrayList()

    /**
     * Adds 21 entries: item00 to item04 hold two colours and the rest hold three. All keep the
     * default SolidColor type, so only the size of colorArr sets them apart from the single-colour
     * entries.
     */
    private fun initMutibleColors() {
        var item00 = ColorItem()
        item00.initWith(239, 165, 111)
        item00.addColor(55, 166, 194)

        var item01 = ColorItem()
        item01.initWith(81, 184, 72)
        item01.addColor(201, 40, 34)

        var item02 = ColorItem()
        item02.initWith(116, 175, 217)
        item02.addColor(69, 99, 174)

        var item03 = ColorItem()
        item03.initWith(193, 119, 178)
        item03.addColor(146, 33, 135)

        var item04 = ColorItem()
        item04.initWith(203, 32, 39)
        item04.addColor(237, 127, 35)

        var item05 = ColorItem()
        item05.initWith(73, 164, 219)
        item05.addColor(60, 136, 200)
        item05.addColor(68, 119, 187)

        var item06 = ColorItem()
        item06.initWith(141, 43, 28)
        item06.addColor(182, 73, 38)
        item06.addColor(255, 176, 59)

        var item07 = ColorItem()
        item07.initWith(236, 240, 241)
        item07.addColor(231, 76, 60)
        item07.addColor(44, 62, 80)

        var item08 = ColorItem()
        item08.initWith(246, 228, 151)
        item08.addColor(76, 27, 27)
        item08.addColor(185, 18, 27)

        var item09 = ColorItem()
        item09.initWith(119, 196, 211)
        item09.addColor(51, 55, 69)
        item09.addColor(246, 247, 146)

        // The entries are appended in two batches, but the list still ends up as item00 to item20
        // in order, because nothing else touches ITEMS in between.
        ITEMS.add(item00)
        ITEMS.add(item01)
        ITEMS.add(item02)
        ITEMS.add(item03)
        ITEMS.add(item04)
        ITEMS.add(item05)
        ITEMS.add(item06)
        ITEMS.add(item07)
        ITEMS.add(item08)
        ITEMS.add(item09)

        var item10 = ColorItem()
        item10.initWith(13, 72, 107)
        item10.addColor(59, 134, 134)
        item10.addColor(120, 189, 154)

        var item11 = ColorItem()
        item11.initWith(43, 46, 74)
        item11.addColor(232, 69, 69)
        item11.addColor(143, 55, 73)

        var item12 = ColorItem()
        item12.initWith(84, 36, 55)
        item12.addColor(217, 90, 67)
        item12.addColor(236, 208, 120)

        var item13 = ColorItem()
        item13.initWith(243, 129, 129)
        item13.addColor(252, 227, 138)
        item13.addColor(234, 255, 208)

        var item14 = ColorItem()
        item14.initWith(105, 103, 89)
        item14.addColor(198, 188, 142)
        item14.addColor(238, 230, 171)

        var item15 = ColorItem()
        item15.initWith(45, 64, 89)
        item15.addColor(234, 84, 85)
        item15.addColor(254, 211, 96)

        var item16 = ColorItem()
        item16.initWith(49, 29, 63)
        item16.addColor(136, 48, 78)
        item16.addColor(226, 62, 87)

        var item17 = ColorItem()
        item17.initWith(29, 98, 98)
        item17.addColor(44, 119, 126)
        item17.addColor(181, 241, 241)

        var item18 = ColorItem()
        item18.initWith(16, 45, 79)
        item18.addColor(63, 114, 175)
        item18.addColor(219, 226, 239)

        var item19 = ColorItem()
        item19.initWith(68, 79, 90)
        item19.addColor(255, 153, 154)
        item19.addColor(255, 200, 200)

        var item20 = ColorItem()
        item20.initWith(37, 42, 52)
        item20.addColor(232, 74, 95)
        item20.addColor(234, 234, 234)

        ITEMS.add(item10)
        ITEMS.add(item11)
        ITEMS.add(item12)
        ITEMS.add(item13)
        ITEMS.add(item14)
        ITEMS.add(item15)
        ITEMS.add(item16)
        ITEMS.add(item17)
        ITEMS.add(item18)
        ITEMS.add(item19)
        ITEMS.add(item20)
    }

    /**
     * Adds 26 entries, each with exactly one colour from initWith, in the order written; it runs
     * for every style.
     */
    private fun initSolidColor() {
        var item00 = ColorItem()
        item00.initWith(255, 255, 255)
        ITEMS.add(item00)

        var item01 = ColorItem()
        item01.initWith(199, 199, 199)
        ITEMS.add(item01)

        var item02 = ColorItem()
        item02.initWith(135, 135, 135)
        ITEMS.add(item02)

        var item03 = ColorItem()
        item03.initWith(65, 65, 65)
        ITEMS.add(item03)

        var item04 = ColorItem()
        item04.initWith(0, 0, 0)
        ITEMS.add(item04)

        var item05 = ColorItem()
        item05.initWith(237, 28, 36)
        ITEMS.add(item05)

        var item06 = ColorItem()
        item06.initWith(242, 99, 99)
        ITEMS.add(item06)

        var item07 = ColorItem()
        item07.initWith(209, 43, 43)
        ITEMS.add(item07)

        var item08 = ColorItem()
        item08.initWith(242, 106, 34)
        ITEMS.add(item08)

        var item09 = ColorItem()
        item09.initWith(243, 136, 65)
        ITEMS.add(item09)

        var item10 = ColorItem()
        item10.initWith(211, 94, 39)
        ITEMS.add(item10)

        var item11 = ColorItem()
        item11.initWith(244, 225, 11)
        ITEMS.add(item11)

        var item12 = ColorItem()
        item12.initWith(245, 232, 86)
        ITEMS.add(item12)

        var item13 = ColorItem()
        item13.initWith(214, 198, 23)
        ITEMS.add(item13)

        var item14 = ColorItem()
        item14.initWith(105, 189, 69)
        ITEMS.add(item14)

        var item15 = ColorItem()
        item15.initWith(136, 197, 65)
        ITEMS.add(item15)

        var item16 = ColorItem()
        item16.initWith(88, 185, 71)
        ITEMS.add(item16)

        var item17 = ColorItem()
        item17.initWith(105, 199, 186)
        ITEMS.add(item17)

        var item18 = ColorItem()
        item18.initWith(139, 210, 206)
        ITEMS.add(item18)

        var item19 = ColorItem()
        item19.initWith(79, 192, 173)
        ITEMS.add(item19)

        var item20 = ColorItem()
        item20.initWith(62, 81, 163)
        ITEMS.add(item20)

        var item21 = ColorItem()
        item21.initWith(107, 117, 184)
        ITEMS.add(item21)

        var item22 = ColorItem()
        item22.initWith(44, 50, 138)
        ITEMS.add(item22)

        var item23 = ColorItem()
        item23.initWith(179, 79, 158)
        ITEMS.add(item23)

        var item24 = ColorItem()
        item24.initWith(193, 115, 175)
        ITEMS.add(item24)

        var item25 = ColorItem()
        item25.initWith(153, 63, 151)
        ITEMS.add(item25)
    }

    private fun initTextureColor() {
        // The range is inclusive, so this makes fourteen entries numbered 1 to 14.
        for (i in 1..14) {
            var item = ColorItem(ColorItemType.TextureColor,
                                "textures/texture_overlay_$i.imageset/texture_overlay_$i.jpg",
                                "textures/texture_overlay_${i}_thumb_.imageset/texture_overlay_${i}_thumb_@3x.jpg")
            ITEMS.add(item)
        }
    }

    init {
        // The Full-only entries come first, so when they are present they shift the index of every
        // solid entry by 36 (1 gradient + 14 textures + 21 multi-colour).
        if (style == ColorItemFragment.ColorStyle.Full) {
            // The gradient entry gets only an icon; its colorArr stays empty.
            var gradientItem = ColorItem(ColorItemType.GradientColor)
            gradientItem.textureIcon = "colors/gradient_icon.png"
            ITEMS.add(gradientItem)
            initTextureColor()
            initMutibleColors()
        }
        // This runs for every style, so the solid entries and the picker are always present.
        initSolidColor()
        // The AnyColor entry is appended last, at index 62 for Full and index 26 otherwise; it
        // carries only an icon and no colours.
        var picker = ColorItem(ColorItemType.AnyColor)
        picker.textureIcon = "colors/color_picker_icon.png"
        ITEMS.add(picker)
    }
}
