/*
 * Runs the multitouch, touch, colour and bad-pixel cases in one ScreenRun. On each screen it plays
 * the user with synthetic MotionEvents sent straight to views. The shown and dots helpers read
 * back what a view draws, so the bad-pixel targets are found from the screen's own rendering.
 * Screens come from ScreenRun.screen in the order the cases were listed, and each pass is read
 * from the status the service reported.
 */
package com.syneto.diagnosticsservice.ui

import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.model.workflowConfig.Options
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The display screens (multitouch, touch, colours, bad pixels), each driven to a pass by what the user does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DisplayScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** Two fingers down and up together. */
    private fun twoFingers(view: View) {
        // Pointer ids 0 and 1 sit at (50, 100) and (150, 100): two fingers 100 pixels apart on one
        // row.
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 50f + 100 * it; y = 100f } }
        val now = SystemClock.uptimeMillis()
        fun event(action: Int, pointers: Int) = MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1))
        // Pointer index 1 is packed into the action bits, so the view learns that the second
        // finger went down. The up events mirror the down ones in reverse.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1))
    }

    /**
     * Draws the view into a new ARGB bitmap of its current size. createBitmap rejects a zero
     * width, which is why the pixel loop checks width > 0 before calling this.
     */
    private fun shown(view: View): Bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** The dots that differ from the background of what the view shows. */
    private fun dots(view: View): List<Pair<Float, Float>> {
        val shown = shown(view)
        val background = shown.getPixel(0, 0)
        val found = ArrayList<Pair<Float, Float>>()
        for (y in 0 until shown.height) for (x in 0 until shown.width) {
            // A differing pixel becomes a new dot only if no found dot lies within 10 pixels on
            // both axes. Each dot is therefore represented by its first pixel in row-major order,
            // on its top row.
            if (shown.getPixel(x, y) != background && found.none { Math.abs(it.first - x) < 10 && Math.abs(it.second - y) < 10 }) {
                found.add(x.toFloat() to y.toFloat())
            }
        }
        return found
    }

    @Test
    fun eachDisplayScreenPassesWhenTheUserDoesItsTask() {
        // The flag is set before ScreenRun starts the operation, so it is in place whenever the
        // multitouch case reads it.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true)
        // Pattern 1: a 5 x 9 grid of tiles to touch.
        val run = ScreenRun(TestCase.TC_DISPLAY_MULTITOUCH, TestCase.TC_DISPLAY_TOUCH, TestCase.TC_DISPLAY_COLORS,
            TestCase.TC_DISPLAY_BAD_PIXELS, options = Options(touch_pattern_type = 1))

        val multitouch = run.screen(MultitouchTestActivity::class.java).get()
        val frame = multitouch.findViewById<ViewGroup>(R.id.base_frame_layout)
        // The frame's last child is the topmost one and is the view that receives the fingers.
        twoFingers(frame.getChildAt(frame.childCount - 1))
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_DISPLAY_MULTITOUCH).testCaseResult)

        val touch = run.screen(TouchScreenTestActivity::class.java).get()
        touch(touch.findViewById(R.id.test_case_scroll_view), MotionEvent.ACTION_DOWN, 1f, 1f)
        val tiles = touch.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val screen = DisplayMetrics().also { touch.windowManager.defaultDisplay.getRealMetrics(it) }
        for (row in 0 until 9) for (column in 0 until 5) {
            // Each touch lands in the centre of a tile. For example, on a 1000-pixel-wide screen,
            // column 2 is hit at (2 + 0.5) * 1000 / 5 = 500.
            touch(tiles, MotionEvent.ACTION_DOWN, (column + 0.5f) * screen.widthPixels / 5, (row + 0.5f) * screen.heightPixels / 9)
        }
        val touched = run.result(TestCase.TC_DISPLAY_TOUCH)
        assertEquals(TestCaseResult.TCR_PASSED, touched.testCaseResult)
        assertEquals(TestResultSource.SERVICE, touched.resultSource)

        // The colours run through red, green and blue; then the user tells they looked right.
        val colours = run.screen(ColorsTestActivity::class.java).get()
        touch(colours.findViewById(R.id.test_case_scroll_view), MotionEvent.ACTION_DOWN, 1f, 1f)
        val pass = colours.findViewById<View>(R.id.btn_image_pass)
        // The pass button is clicked only once the selections layout is visible; waitFor polls for
        // that while idling the main looper.
        run.waitFor("the end of the colours") { pass.takeIf { colours.findViewById<View>(R.id.selections_layout).visibility == View.VISIBLE } }
        pass.performClick()
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_DISPLAY_COLORS).testCaseResult)

        // Three dots on black, then three on white: the user taps each one.
        val pixels = run.screen(PixelTestActivity::class.java).get()
        touch(pixels.findViewById(R.id.test_case_scroll_view), MotionEvent.ACTION_DOWN, 1f, 1f)
        for (phase in listOf(Color.BLACK, Color.WHITE)) {
            // This retries until the board is laid out, shows the phase colour at its top-left
            // pixel and holds exactly three dots. That way the black dots are not tapped twice and
            // the white ones are not tapped too early.
            val board = run.waitFor("three dots on ${if (phase == Color.BLACK) "black" else "white"}") {
                ((pixels.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ViewGroup)?.getChildAt(0))
                    ?.takeIf { it.width > 0 && shown(it).getPixel(0, 0) == phase && dots(it).size == 3 }
            }
            for ((x, y) in dots(board)) touch(board, MotionEvent.ACTION_DOWN, x, y)
        }
        assertEquals(TestCaseResult.TCR_PASSED, run.result(TestCase.TC_DISPLAY_BAD_PIXELS).testCaseResult)
    }
}
