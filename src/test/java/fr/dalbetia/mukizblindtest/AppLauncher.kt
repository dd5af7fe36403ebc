package fr.dalbetia.mukizblindtest

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (its host here): launches the real Application and host
 * activity, lets the first screens settle, prints the texts shown and saves a screenshot.
 * Run with `mvn -q test -Dtest=AppLauncher`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTest() {

    @Test
    fun start() {
        launch()
        settle(System.getProperty("settle", "3000").toLong())
        println("Screen: " + activity.resources.getResourceEntryName(currentDestination()))
        texts().forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
