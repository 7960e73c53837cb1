package com.syneto.piceaconnector

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The start command (build/start.sh), not a test: starts the program as Android would, under Robolectric (its host
 * here): the Application of the manifest, then the launcher activity, with the server stand-ins on this machine (and
 * the Play Store's, which has nothing newer).
 * It writes what the screen shows, its texts to <picea.start.png>.txt and a picture to <picea.start.png>.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [PlayStoreStandIn::class], instrumentedPackages = [PlayStoreStandIn.PACKAGE])
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtStandIns() {
            AppStandIns.pointAppAtStandIns()
        }
    }

    private fun texts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is hidden, so a hidden group's texts are
        // left out with it.
        !view.isShown -> emptyList()
        // Blank and null texts give nothing, so no empty lines reach the texts file.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    @Test
    fun start() {
        // The launcher's scan animation repeats forever: its frames run as the clock moves.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // The manifest must declare a launcher activity; without one this throws before anything
        // starts.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // The screen is read only after a second of the app's clock, so what startup posted for
        // later has had its turn.
        AppStandIns.waitFor { SystemClock.uptimeMillis() > 1000 }

        val screen = buildList {
            add("${app.javaClass.simpleName} started ${activity.javaClass.simpleName}; the screen shows:")
            texts(activity.window.decorView).forEach { add("  $it") }
        }
        // absoluteFile keeps parentFile from being null when the path is a bare name such as
        // start.png.
        val png = File(System.getProperty("picea.start.png") ?: "start.png").absoluteFile
        png.parentFile.mkdirs()
        File(png.path + ".txt").writeText(screen.joinToString("\n", postfix = "\n"))
        val root = activity.window.decorView
        // Bitmap.createBitmap throws on a width or height of 0, so the window must already be laid
        // out (setup() above).
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
