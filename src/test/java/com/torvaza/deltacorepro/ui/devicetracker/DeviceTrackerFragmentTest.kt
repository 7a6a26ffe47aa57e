/*
 * Drives the device-tracker screen and the location worker under Robolectric, checking both the
 * visible card and what reaches the server. The first test walks the whole path. A confirmed
 * tracking code turns the tracker on and starts a service that stores the latest position. After
 * that service is destroyed, an SMS carrying the code makes a LocationUpdateWorker post the
 * current fix to the server's track action. The second test runs the worker directly with chosen
 * inputs and attempt counts, to pin down when it fails, succeeds or asks for a retry.
 */
package com.torvaza.deltacorepro.ui.devicetracker

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.work.WorkInfo
import androidx.work.workDataOf
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.antitheft.AntiTheftTestBase
import com.brasaren.core.tracker.LocationUpdateWorker
import com.brasaren.core.util.SessionManager
import kotlinx.android.synthetic.main.fragment_device_tracker.cardDeviceTracker
import androidx.work.ListenableWorker.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DeviceTrackerFragmentTest : AntiTheftTestBase() {

    /**
     * Used both for the session profile and as the emailid the server must receive, which ties the
     * posted record to this profile.
     */
    private val email = "owner@example.com"

    /**
     * Feeds one GPS fix into Robolectric's shadow LocationManager, stamped with the current time,
     * so each call yields a new fix that later reads should report.
     */
    private fun fix(lat: Double, lng: Double) = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })

    @Test
    fun anSmsWithTheTrackingCodeSendsThePositionToTheServer() {
        // The tracker lies behind the activation check: the session already holds a code.
        SessionManager.createProfile(app, "Owner", "secret", "5550001111", email, activationCode = "ACTIVE")
        // Permissions and a first fix come before the fragment is hosted, so the latitude checked
        // right after enabling is 12.9716 from this fix.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        fix(12.9716, 77.5946)
        val fragment = host(DeviceTrackerFragment())
        assertEquals("Enable device tracker", fragment.cardDeviceTracker.title())
        // Cancelling the code dialog leaves the tracker off and its service untold.
        fragment.cardDeviceTracker.chip().performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // Cancelling must leave the stored flag off and no service queued.
        assertFalse(AntiTheftManager.isDeviceTrackerEnabled(app))
        assertNull(shadowOf(app).peekNextStartedService())
        fragment.cardDeviceTracker.chip().performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).apply {
            getInputField().setText("4821")
            getActionButton(WhichButton.POSITIVE).performClick()
        }
        // The card title carries the confirmed code, which the incoming SMS must later match.
        assertEquals("Set Tracking Code: 4821", fragment.cardDeviceTracker.title())
        assertEquals("ON", fragment.cardDeviceTracker.chip().text)
        assertTrue(AntiTheftManager.isDeviceTrackerEnabled(app))
        val service = startedService()
        assertEquals("12.9716", AntiTheftManager.getLat(app))
        // A second fix while the service runs should replace the stored longitude with 80.2707.
        fix(13.0827, 80.2707)
        idle()
        assertEquals("the service keeps the position", "80.2707", AntiTheftManager.getLng(app))
        // Once the service is destroyed, the posted coordinates must match this third fix, 19.076
        // and 72.8777, and not the 80.2707 stored earlier.
        service.destroy()
        fix(19.076, 72.8777)

        // The first SMS carries 4812, close to but not equal to 4821; since exactly one worker
        // finishes afterwards, the wrong code must enqueue nothing.
        app.sendBroadcast(smsIntent("+15557654321", "4812"))
        app.sendBroadcast(smsIntent("+15557654321", "4821"))
        idle()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), finishedWork(LocationUpdateWorker::class.java))
        val sent = server.store().received("track").single()
        // The worker posts the owner's email, the SMS sender as primary_no and the fix as strings
        // under lat and long.
        assertEquals(listOf(email, "+15557654321", "19.076", "72.8777"), listOf("emailid", "primary_no", "lat", "long").map { sent[it] })
    }

    @Test
    fun locationUpdateFailsWithoutAccountOrAskerAndRetriesUpToFiveTimes() {
        // Builds and runs a LocationUpdateWorker with the given recipient and email, fixed
        // coordinates 1.5 and 2.5, and a given run attempt count.
        val work = { to: String, mail: String, attempt: Int ->
            run(::LocationUpdateWorker, workDataOf("send_to" to to, "email" to mail, "lat" to 1.5, "lng" to 2.5), attempt)
        }
        // An empty email or an empty recipient each fails on the first attempt.
        assertEquals(Result.failure(), work("+15557654321", "", 0))
        assertEquals(Result.failure(), work("", email, 0))
        // Attempt 5 still succeeds but attempt 6 fails while the server is up, so the attempt
        // count caps the work even when the request could go through.
        assertEquals(Result.success(), work("+15557654321", email, 5))
        assertEquals(Result.failure(), work("+15557654321", email, 6))
        // With the server stopped, an early attempt asks for a retry instead of failing.
        server.stop()
        assertEquals(Result.retry(), work("+15557654321", email, 1))
    }
}
