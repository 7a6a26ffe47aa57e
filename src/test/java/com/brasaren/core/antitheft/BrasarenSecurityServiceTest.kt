/*
 * Exercises the anti-theft code under Robolectric: the app locker that BrasarenSecurityService
 * raises on accessibility window events, the password-locked alarm screen, and the retry rules of
 * SimChangeAlertWorker. Lock checks count the views of application-overlay type held by the shadow
 * window manager, and patterns are entered as real touch events on the lock view.
 */
package com.brasaren.core.antitheft

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.work.ListenableWorker.Result
import androidx.work.workDataOf
import com.andrognito.patternlockview.PatternLockView
import com.brasaren.core.R
import com.brasaren.core.ext.windowManager
import com.brasaren.core.util.SecurityManager
import com.brasaren.core.util.SessionManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWindowManagerImpl

class BrasarenSecurityServiceTest : AntiTheftTestBase() {

    /**
     * Only TYPE_APPLICATION_OVERLAY windows are counted, so the checks for zero or one lock ignore
     * any other window added through the same manager.
     */
    private fun overlays(context: Context) = Shadow.extract<ShadowWindowManagerImpl>(context.windowManager).views
        .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    /**
     * A fresh window-state-changed event with only its package name set stands for that app coming
     * to the front.
     */
    private fun front(service: BrasarenSecurityService, appPackage: String) = service.onAccessibilityEvent(
        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = appPackage })

    /** Draws through the cells (row * 3 + column) of the lock's 3x3 grid by touch. */
    private fun draw(lock: PatternLockView, cells: String) {
        // A fixed 900 by 900 layout makes each of the nine cells 300 pixels square; without it the
        // view has no size and no touch lands on a cell.
        lock.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
        lock.layout(0, 0, 900, 900)
        val t = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, cell ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Column is cell % 3 and row is cell / 3, each times 300 plus 150 for the centre: cell
            // 5 gives x = 750, y = 450.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell - '0') % 3 * 300 + 150f, (cell - '0') / 3 * 300 + 150f, 0))
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (cells.last() - '0') % 3 * 300 + 150f, (cells.last() - '0') / 3 * 300 + 150f, 0))
    }

    /**
     * Only the locked package gets an overlay, which lifts on the stored pattern, stays off while
     * that app remains in front, and returns after another app has come in between.
     */
    @Test
    fun aLockedAppIsCoveredByThePatternLockUntilTheStoredPatternIsDrawn() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.bank"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.bank" }
        })
        SecurityManager.setUnlockPattern(app, "0145")
        SecurityManager.addToAppLocker(app, "com.example.bank")
        app.startForegroundService(AntiTheftManager.antiTheftServiceIntent(app, "com.brasaren.meecorelib.antitheft:START_SERVICE"))
        val service = startedService().get()

        front(service, "com.example.mail")
        assertTrue(overlays(service).isEmpty())
        front(service, "com.example.bank")
        val lock = overlays(service).single()
        draw(lock.findViewById(R.id.patternLockView), "0125")
        assertEquals(app.getString(R.string.err_wrong_pattern), lock.findViewById<android.widget.TextView>(R.id.lblPopupLockScreen).text)
        draw(lock.findViewById(R.id.patternLockView), "0145")
        assertTrue(overlays(service).isEmpty())

        front(service, "com.example.bank")
        assertTrue("stays open while in front", overlays(service).isEmpty())
        front(service, "com.example.mail")
        front(service, "com.example.bank")
        assertEquals("locked again after leaving it", 1, overlays(service).size)
    }

    /**
     * The music stream is set to 80 percent of its maximum, so a maximum of 15 gives (15 *
     * 0.8).toInt() = 12; the screen finishes only on the account password.
     */
    @Test
    fun theAlarmLockScreenRingsAndOpensOnlyForTheAccountPassword() {
        SessionManager.createProfile(app, "Owner", "s3cret", "5550001111", "owner@example.com")
        assertFalse("no password in plain text", app.getSharedPreferences(SessionManager.PREFERENCE, 0).all.containsValue("s3cret"))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        var player: MediaPlayer? = null
        // Keeps the player the screen creates, the test's only handle on it; if setup() made none,
        // the !! below fails.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        val controller = Robolectric.buildActivity(SimChangeLockScreenOverlay::class.java,
            SimChangeLockScreenOverlay.newIntent(app, true)).setup()
        val screen = controller.get()
        assertTrue(player!!.isPlaying && player!!.isLooping)
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertEquals((audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8f).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        val lock = overlays(screen).single()
        val password = lock.findViewById<TextInputEditText>(R.id.txtSimChangePassword)
        password.setText("guess")
        lock.findViewById<View>(R.id.btnSubmitSimPassword).performClick()
        assertEquals("Wrong password", lock.findViewById<TextInputLayout>(R.id.inputSimChangePassword).error)
        assertFalse(screen.isFinishing)
        // Spaces around the right password are accepted, so the entry is trimmed before the check.
        password.setText(" s3cret ")
        lock.findViewById<View>(R.id.btnSubmitSimPassword).performClick()
        assertTrue(screen.isFinishing)
        controller.destroy()
        assertTrue(overlays(screen).isEmpty())
    }

    /**
     * Attempt 6 fails while the server is still running, so that failure comes from the attempt
     * count; only with the server stopped does an early attempt return retry.
     */
    @Test
    fun simChangeAlertNeedsANumberRetriesOnErrorsAndGivesUpAfterFiveRetries() {
        val work = { one: String, attempt: Int ->
            run(::SimChangeAlertWorker, workDataOf("mobile_number_1" to one, "mobile_number_2" to ""), attempt)
        }
        assertEquals(Result.failure(), work("", 0))
        assertEquals(Result.success(), work("5551110001", 5))
        // Only the successful run reached the server, with the number as the message body.
        assertEquals(listOf("5551110001"), server.store().received("simchange").map { it["body"] })
        assertEquals(Result.failure(), work("5551110001", 6))
        server.stop()
        assertEquals(Result.retry(), work("5551110001", 1))
    }
}
