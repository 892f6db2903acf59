package com.syritec.macbook.styleengine

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The start of the app here, with Robolectric as its host (not part of the normal test run):
 * `mvn test -Dtest=ScreenLauncher -Dscreen=StartActivity` builds the screen through its real
 * lifecycle, from the manifest's application class on, draws its window into target/screens/<screen>.png and prints
 * the visible views. Share, Text and Images open from the editor as its share button, a double tap on its text and
 * its background button open them; the other screens open after the editor.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SCREEN_QUALIFIERS)
class ScreenLauncher {

    @Test
    fun start() {
        val name = System.getProperty("screen")?.takeIf { it.isNotBlank() } ?: "StartActivity"
        val activity = if (name == "MainActivity") {
            installProviders()
            Robolectric.buildActivity(MainActivity::class.java).setup().get()
        } else {
            val editor = openEditor()
            when (name) {
                "StartActivity" -> editor
                "ShareActivity" -> openShare(editor)
                "TextActivity" -> openText(editor)
                "ImagesActivity" -> openImages(editor)
                else -> Robolectric.buildActivity(activityClass(name)).setup().get()
            }
        }
        ShadowLooper.idleMainLooper()
        val file = saveScreen(activity, name)
        printViews(activity.window.decorView, 0)
        println("Screen written to ${file.path}")
    }
}

fun activityClass(name: String): Class<out Activity> {
    val found = listOf("com.syritec.macbook.styleengine.Activities.$name", "com.syritec.macbook.styleengine.$name")
        .firstNotNullOfOrNull { runCatching { Class.forName(it) }.getOrNull() }
        ?: throw IllegalArgumentException("No activity named $name")
    return found.asSubclass(Activity::class.java)
}

/** Draws the activity's window with real pixels into target/screens/<name>.png. */
fun saveScreen(activity: Activity, name: String): File {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png")
    file.parentFile.mkdirs()
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

private fun printViews(view: View, depth: Int) {
    if (view.visibility != View.VISIBLE) return
    val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
    val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
    println("  ".repeat(depth) + "${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
    if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
}
