/*
 * Builds, once on first access of the object, an ordered list of style entries from fixed index
 * ranges. Each index gets a zero-padded plist name and a preview image path, and indexes in
 * proStyles also get a pro image path. ITEMS and proStylesItems both read the list that the init
 * block fills.
 */
package com.syritec.macbook.styleengine.Fragments.bottom.Styles.model

object StyleItems {

    private val itemsList: ArrayList<StyleItem> = ArrayList()
    /**
     * Returns the backing list itself as a read-only List, so callers see the same entries in the
     * same order.
     */
    val ITEMS : List<StyleItem>
      get()  =   itemsList

    private val range1 = 1..9
    val range2 = 12..19
    val range4 = 24..42
    val range5 = 46..49
    val range51 = 51..61
    val range6 = 63..63
    val range61 = 65..65
    val range7 = 67..72
    val range8 = 74..77
    val range81 = 79..79
    val range9 = 81..81

    val proStyles = intArrayOf(8, 13, 14, 15, 19, 24, 25, 26, 29, 31, 36, 42, 47, 48, 50, 51)

    var proStylesItems: List<StyleItem> = listOf<StyleItem>()


    /**
     * Ranges are added in this order, so ITEMS follows it. Indexes between ranges, such as 10 and
     * 11, get no entry.
     */
    init {
        addStylesFromRange(range1)
        addStylesFromRange(range2)
        addStylesFromRange(range4)
        addStylesFromRange(range5)
        addStylesFromRange(range51)
        addStylesFromRange(range6)
        addStylesFromRange(range61)
        addStylesFromRange(range7)
        addStylesFromRange(range8)
        addStylesFromRange(range81)
        addStylesFromRange(range9)

        // Filtered only after every range is added, so it holds each entry that got a pro image
        // path.
        proStylesItems = ITEMS.filter { it.proVersionResName != null }
    }

    private fun addStylesFromRange(range: IntRange) {
        for (i in range) {
            val imageName = "style_demo_icons/Style ${i}.imageset/Style ${i}.png"
            // Example: index 8 is in proStyles, so it gets "style_demo_icons/Style
            // 8-1.imageset/style 8-1.png", while index 9 gets null.
            val proVersionResName = if (i in proStyles) {
                "style_demo_icons/Style ${i}-1.imageset/style ${i}-1.png"
            }
            else {
                null
            }
            // plist names are zero-padded to three digits
            when {
                // Example: index 8 gives "Style008.plist" and index 24 gives "Style024.plist".
                i < 10 -> {
                    itemsList.add(StyleItem( "Style00$i.plist", imageName, proVersionResName))
                }
                i < 100 -> {
                    itemsList.add(StyleItem( "Style0$i.plist", imageName, proVersionResName))
                }
                else -> itemsList.add(StyleItem( "Style$i.plist", imageName, proVersionResName))
            }
        }
    }

}
