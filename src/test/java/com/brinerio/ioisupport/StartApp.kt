/*
 * Keeps building each screen the app opens, lets it work for about a second, and follows the next
 * one it starts, up to a fixed number of hops. The final screen is then dumped as text and as an
 * image.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start command: runs the app in its host, Robolectric. The real ZCreatorApplication is
 * created from the manifest, the launcher activity (or -Dstart.activity) is started, each screen it
 * starts in turn is followed, and the last one's text is printed and its window saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The start.activity system property wins. Otherwise the first launcher activity of the
        // package is used, and first() throws if the manifest declares none.
        val name = System.getProperty("start.activity")
            ?: app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name
        var intent = Intent().setClassName(app, name)
        var activity: Activity
        var hops = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() runs the activity through to resumed and visible, so its decor view is laid
            // out and can be drawn later.
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Background work runs on real threads; delayed main-thread work on the looper's clock.
            repeat(10) {
                Thread.sleep(100)
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            }
            // Starts made through the application context are recorded on the application, so
            // those are checked before the activity's own. The loop ends when neither recorded
            // anything.
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity ?: break
            // The loop stops after the sixth screen. An intent with no component also stops it,
            // since no class can be built from it. In both cases the last built activity is the
            // one reported.
            if (++hops > 5 || next.component == null) break
            println("-> ${next.component!!.className}")
            intent = next
        }
        println("Screen: ${activity.javaClass.name}")
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // The size is forced to at least 1 because createBitmap rejects zero width or height when
        // nothing was laid out.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png (${root.width}x${root.height})")
    }

    private fun printTexts(view: View) {
        // An invisible or gone view hides its whole subtree, and blank texts are skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
