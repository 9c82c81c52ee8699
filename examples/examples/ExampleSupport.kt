/*
 * What the examples share: their command-line values (-Dname=value) and showing a screen as the
 * host does, printing its views and saving it as a PNG.
 */
package examples

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File

fun arg(name: String, default: String? = null): String? = System.getProperty(name) ?: default

// A data class's text, or an object's class name
fun describe(value: Any): String = if (value::class.isData) "$value" else value.javaClass.simpleName

fun showScreen(activity: Activity, png: File) {
    shadowOf(Looper.getMainLooper()).idle()
    val root = activity.window.decorView
    printViews(root, "")
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Saved ${png.absolutePath}")
}

private fun printViews(view: View, indent: String) {
    if (view.visibility != View.VISIBLE) return
    val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
    val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
    println("$indent${view.javaClass.simpleName}$id$text")
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
