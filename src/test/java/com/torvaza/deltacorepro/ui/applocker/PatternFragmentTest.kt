/*
 * Drives the app-locker pattern screen by touch on the PatternLockView, with the Dashboard rule
 * supplying the server, device grants, launch and the current nav screen. The first test sets a
 * new pattern. A three-cell draw is ignored. A mismatched second draw starts over. Two equal draws
 * save the pattern and move to LockedAppFragment, where tapping an app's row toggles whether it is
 * locked and which icon it shows. The second test starts with a stored pattern and checks that a
 * wrong draw shows an error and the right one opens the anti-theft feature screen. It then checks
 * that the toolbar's Up button brings back the dashboard title.
 */
package com.torvaza.deltacorepro.ui.applocker

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.andrognito.patternlockview.PatternLockView
import com.brasaren.core.util.SecurityManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.antitheft.AntiTheftFeatureFragment
import com.torvaza.deltacorepro.ui.dashboard.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PatternFragmentTest {
    @get:Rule val d = Dashboard()

    /**
     * Builds an EXACTLY MeasureSpec, so measure() gives a view a fixed size even though
     * Robolectric has no real window to size it.
     */
    private val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }

    /**
     * Looked up anew on each read, so after a redraw or navigation it reflects whatever screen is
     * current.
     */
    private val label get() = d.screen.requireView().findViewById<TextView>(R.id.lblPopupLockScreen).text.toString()

    /** Draws through the given cells (0..8, row by row) of the pattern grid by touch. */
    private fun draw(vararg cells: Int) {
        val grid = d.screen.requireView().findViewById<PatternLockView>(R.id.patternLockView)
        // The grid is forced to 300x300 so each of its 3x3 cells is 100 px square; without a
        // layout it has zero size and no touch can hit a cell.
        grid.measure(exactly(300), exactly(300))
        grid.layout(0, 0, 300, 300)
        // Touches the centre of a cell: cell 5 gives x = 50 + 100 * (5 % 3) = 250 and y = 50 + 100
        // * (5 / 3) = 150, the right column of the middle row.
        fun touch(action: Int, cell: Int) =
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f + 100 * (cell % 3), 50f + 100 * (cell / 3), 0))
        // Down on the first cell, a move through each later one, and up on the last; a single cell
        // gets down and up on the same spot.
        touch(MotionEvent.ACTION_DOWN, cells.first())
        cells.drop(1).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, cells.last())
        // The pattern listener's effects (label, toast, navigation) are posted to the main looper,
        // so they are only visible after idling.
        d.idle()
    }

    @Test
    fun firstPatternIsDrawnTwiceThenTheAppLockerLocksAndUnlocksApps() {
        d.install("com.example.bank", "Bank", "1.0")
        d.usageAccess(true)
        d.overlay(true)
        val activity = d.start()
        d.click(R.id.ll_applocker)
        val first = label
        assertTrue(first.startsWith(activity.getString(R.string.draw_pattern)))
        // Three cells are not accepted as a pattern, so the prompt stays as it was.
        draw(0, 1, 2)
        assertEquals(first, label)
        draw(0, 1, 2, 5)
        assertEquals(activity.getString(R.string.redraw_pattern), label)
        // A second draw that differs from the first shows the mismatch toast, goes back to the
        // first prompt and stores nothing.
        draw(0, 1, 2, 4)
        assertEquals(activity.getString(R.string.err_pattern_mismatch), ShadowToast.getTextOfLatestToast())
        assertEquals(first, label)
        assertFalse(SecurityManager.hasUnlockPattern(activity))
        draw(0, 3, 6, 7)
        draw(0, 3, 6, 7)
        assertEquals(activity.getString(R.string.msg_pattern_saved), ShadowToast.getTextOfLatestToast())
        // The stored pattern is the cell numbers in the order they were drawn.
        assertEquals("0367", SecurityManager.getUnlockPattern(activity))

        assertTrue(d.screen is LockedAppFragment)
        // generateSequence drains the queue of started services until it returns null; any one of
        // them with the anti-theft start action passes.
        assertTrue(generateSequence { shadowOf(activity.application).nextStartedService }
            .any { it.action == "com.brasaren.meecorelib.antitheft:START_SERVICE" })
        val list = d.screen.requireView().findViewById<RecyclerView>(R.id.commonList)
        // The app list is filled by background work, so wait until it holds more than one entry.
        d.idleUntil { list.adapter!!.itemCount > 1 }
        // Each call idles 100 ms, lays the list out tall enough to bind every row, and finds the
        // row labelled Bank; it is looked up again each time because rows can be rebound after a
        // click.
        fun bank(): View {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            list.measure(exactly(1080), exactly(4000))
            list.layout(0, 0, 1080, 4000)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.lockerAppName).text == "Bank" }
        }
        // createdFromResId tells which drawable resource the lock icon was last set from.
        fun icon() = shadowOf(bank().findViewById<ImageView>(R.id.imgLocked).drawable).createdFromResId
        assertEquals(R.drawable.ic_unlock_white_24dp, icon())
        // Each tap on the row flips the package in or out of the locked set and swaps the icon to
        // match.
        bank().performClick()
        assertEquals(setOf("com.example.bank"), SecurityManager.getLockedApps(activity))
        assertEquals(R.drawable.lock1, icon())
        bank().performClick()
        assertEquals(emptySet<String>(), SecurityManager.getLockedApps(activity))
        assertEquals(R.drawable.ic_unlock_white_24dp, icon())
    }

    @Test
    fun storedPatternIsCheckedBeforeTheFeatureAndUpRestoresTheDashboard() {
        // Pattern, device admin, overlay and auto-start are all in place beforehand, so the
        // movement tile goes straight to the pattern check with no grant dialog.
        SecurityManager.setUnlockPattern(d.app, "0367")
        d.deviceAdmin(true)
        d.overlay(true)
        SecurityManager.setAutoStart(d.app, true)
        val activity = d.start()
        d.click(R.id.ll_movement)
        assertEquals(activity.getString(R.string.draw_pattern), label)
        draw(0, 1, 2, 5)
        assertEquals(activity.getString(R.string.err_wrong_pattern), label)
        draw(0, 3, 6, 7)
        assertTrue(d.screen is AntiTheftFeatureFragment)
        assertEquals(activity.getString(R.string.title_movement_alert), activity.supportActionBar!!.title)
        // The Up arrow is shown only while a feature screen is open; after Up it is cleared again.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        d.idle()
        assertFalse(d.screen is AntiTheftFeatureFragment)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertEquals(0, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
    }
}
