/*
 * Tests the SOS feature under Robolectric against the StandInServer. The first test switches SOS
 * on through the card's chip, types two numbers, starts the requested service and feeds a wrist
 * twist to the accelerometer. It then expects one successful PanicAlertWorker and one panic
 * request carrying both numbers and the simulated position. The second test runs PanicAlertWorker
 * directly to check which inputs fail, succeed or retry.
 */
package com.brasaren.core.SOS

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.workDataOf
import com.brasaren.core.R
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.antitheft.AntiTheftTestBase
import com.brasaren.core.widget.SwitchMaterialCard
import com.google.android.material.textfield.TextInputEditText
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SOSFragmentTest : AntiTheftTestBase() {

    @Test
    fun aWristTwistSendsThePanicAlertWithBothNumbersAndThePosition() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // This simulated network fix is the position that the panic request must carry at the end.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 19.076; longitude = 72.8777; time = 1 })
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val view = host(SOSFragment()).requireView()
        val card = view.findViewById<SwitchMaterialCard>(R.id.enableSOS)
        assertEquals(View.GONE, view.findViewById<View>(R.id.inputSOSContact1).visibility)
        card.chip().performClick()
        assertEquals("SOS ON", card.title())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.inputSOSContact1).visibility)
        assertTrue(AntiTheftManager.isPanicModeEnabled(app))
        view.findViewById<TextInputEditText>(R.id.txtSOSMobile1).setText(" 5553330003 ")
        view.findViewById<TextInputEditText>(R.id.txtSOSMobile2).setText("5554440004")
        // Runs the main looper 600 ms ahead, after which the first number is stored without its
        // surrounding spaces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("5553330003", AntiTheftManager.getPanicMobile1(app))
        startedService()

        // The twist is two readings about 1.1 s apart: a strong negative x and z, then rest with
        // gravity on z. The sleep puts that gap into the event timestamps.
        sense(accelerometer, -10f, 0f, -16f)
        Thread.sleep(1100)
        sense(accelerometer, 0f, 0f, 9.8f)
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), finishedWork(PanicAlertWorker::class.java))
        // single() also fails the test if more than one panic request arrived.
        val sent = server.store().received("panic").single()
        assertEquals(listOf("5553330003", "5554440004", "19.076", "72.8777"),
            listOf("primary_no", "secondary_no", "lat", "long").map { sent[it] })
    }

    @Test
    fun panicAlertNeedsANumberAndAPositionAndRetriesWhenTheServerFails() {
        // lng stays at -74.006, so the cases differ only in the numbers and lat.
        val work = { one: String, two: String, lat: Double ->
            run(::PanicAlertWorker, workDataOf("mobile_number_1" to one, "mobile_number_2" to two, "lat" to lat, "lng" to -74.006))
        }
        // With no number the work fails, a lat of 0.0 fails even with a number, and the second
        // number alone is enough to succeed.
        assertEquals(Result.failure(), work("", "", 19.0))
        assertEquals(Result.failure(), work("5553330003", "", 0.0))
        assertEquals(Result.success(), work("", "5554440004", 19.0))
        // With the server stopped, input that would otherwise succeed gives retry instead.
        server.stop()
        assertEquals(Result.retry(), work("5553330003", "", 19.0))
    }
}
