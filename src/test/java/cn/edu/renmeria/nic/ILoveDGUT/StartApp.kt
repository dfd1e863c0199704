/*
 * Walks through at most eight screens. On each it prints the shown texts and waits up to six
 * seconds of real time for the screen to start another. If nothing starts, it taps the next text
 * from the list, on the showing popup if there is one, otherwise on the screen. The last screen
 * reached is then drawn into a bitmap.
 */
package cn.edu.renmeria.nic.ILoveDGUT

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.renmeria.lib_common.util.SpUtils
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: starts the app as its launcher does, against the server stand-in,
 * prints each screen it reaches and saves a screenshot of the last one in target/screen.png.
 * -Dstart.signedIn=true starts with a stored sign-in; -Dstart.tap lists texts a user taps when a
 * screen waits (default: the privacy notice's 同意, then 立即体验).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {

    @Test
    fun start() {
        if (System.getProperty("start.signedIn") == "true") {
            SpUtils.firstApp = false
            signIn()
        }
        // The list is comma-separated. Each text is used once, in order, and only when a screen is
        // waiting.
        val taps = ArrayDeque(System.getProperty("start.tap", "同意,立即体验").split(","))
        val app = (RuntimeEnvironment.getApplication() as MyApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        for (step in 1..8) {
            println("== screen: ${screen.javaClass.simpleName}\n   " + shownTexts(screen).filter { it.isNotBlank() })
            // peek leaves the intent queued, so launchNext can still take it.
            var next = shadowOf(app).peekNextStartedActivity()
            val end = System.currentTimeMillis() + 6000
            while (next == null && System.currentTimeMillis() < end) {
                idle(300)
                next = shadowOf(app).peekNextStartedActivity()
            }
            if (next == null) {
                val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                val root = dialog?.window?.decorView ?: screen.window.decorView
                if (dialog != null) println("== popup: " + shownTexts(root).filter { it.isNotBlank() })
                // An empty list, or a text that no view under the root shows, stops the walk with
                // the current screen as the last one.
                val target = taps.removeFirstOrNull()?.let { text -> viewWithText(root, text) } ?: break
                println("== tap: ${(target as TextView).text}")
                target.performClick()
                idle()
                // A tap that starts nothing uses up a step and goes on with the same screen.
                if (shadowOf(app).peekNextStartedActivity() == null) continue
            }
            screen = launchNext()
            idle()
        }
        val view = screen.window.decorView
        // coerceAtLeast(1) is needed because createBitmap throws for a zero width or height, as
        // with a screen that was never laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot of ${screen.javaClass.simpleName}: target/screen.png")
    }
}
