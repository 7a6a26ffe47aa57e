/*
 * Drives each anti-theft feature from its card in AntiTheftFeatureFragment: tapping the chip
 * enables the feature, usually starting the service, then the test feeds sensor readings, USB
 * broadcasts, device-admin results or SMS and checks whether the alarm screen is launched. The
 * alarm is recognised as the next started activity being SimChangeLockScreenOverlay with its
 * with_sound extra, and every feature here is expected to ring with sound.
 */
package com.torvaza.deltacorepro.ui.antitheft

import android.Manifest
import android.app.NotificationManager
import android.app.admin.DeviceAdminReceiver.ACTION_PASSWORD_FAILED
import android.app.admin.DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.Camera
import android.hardware.Sensor
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.antitheft.AntiTheftTestBase
import com.brasaren.core.antitheft.SimChangeLockScreenOverlay
import com.brasaren.core.receiver.DeviceAdminReceiver
import com.brasaren.core.util.BatteryUtils
import com.brasaren.core.util.NotificationUtils
import com.brasaren.core.widget.SwitchMaterialCard
import com.torvaza.deltacorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AntiTheftFeatureFragmentTest : AntiTheftTestBase() {

    /**
     * The feature is passed to the fragment by enum name under AntiTheftConfig.BUNDLE_KEY_FEATURE.
     */
    private fun open(feature: AntiTheftConfig.Feature) =
        host(AntiTheftFeatureFragment(), bundleOf(AntiTheftConfig.BUNDLE_KEY_FEATURE to feature.name))

    private val AntiTheftFeatureFragment.card get() = requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)

    private fun assertAlarm(withSound: Boolean) {
        val lock = nextActivity()!!
        assertEquals(SimChangeLockScreenOverlay::class.java.name, lock.component!!.className)
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(withSound, lock.getBooleanExtra("with_sound", !withSound))
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * A resting reading, gravity on z alone, raises nothing; the first jolt raises one alarm and
     * later readings add no second one; turning off must unregister every sensor listener.
     */
    @Test
    fun movementAlertToggledOnTheCardRaisesTheAlarmWhenThePhoneMoves() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val fragment = open(AntiTheftConfig.Feature.MOVEMENT_ALERT)
        fragment.card.chip().performClick()
        val service = startedService()
        idle()
        assertEquals("ON", fragment.card.chip().text)
        assertTrue(AntiTheftManager.isMovementTheftEnabled(app))

        sense(accelerometer, 0f, 0f, 9.8f)
        assertNull(nextActivity())
        sense(accelerometer, 0f, 4f, 12f)
        assertAlarm(withSound = true)
        sense(accelerometer, 0f, 0f, 9f)
        assertNull("one alarm while the phone keeps moving", nextActivity())

        fragment.card.chip().performClick()
        startedService(service)
        idle()
        assertEquals("OFF", fragment.card.chip().text)
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
    }

    /**
     * The alarm needs the near reading first: starting far, then going near, rings nothing, and
     * only the next far reading rings.
     */
    @Test
    fun pocketAlertRingsOnlyWhenThePhoneLeavesThePocket() {
        val proximity = sensor(Sensor.TYPE_PROXIMITY, maxRange = 5f)
        open(AntiTheftConfig.Feature.POCKET_ALERT).card.chip().performClick()
        startedService()
        sense(proximity, 5f)
        assertNull("out of a pocket from the start", nextActivity())
        sense(proximity, 0f)
        assertNull(nextActivity())
        sense(proximity, 5f)
        assertAlarm(withSound = true)
    }

    @Test
    fun powerLatchNeedsAUsbSourceAndRingsWhenItIsUnplugged() {
        val fragment = open(AntiTheftConfig.Feature.POWER_LATCH_ALERT)
        fragment.card.chip().performClick()
        // Without USB power the chip refuses with a toast and no service is started.
        assertEquals("Please connect to a usb source", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)

        val usb = { connected: Boolean -> Intent(BatteryUtils.usbStateFilter().getAction(0)).putExtra("connected", connected) }
        // A sticky broadcast is kept, so the enable check can read the current USB state when the
        // chip is tapped again.
        app.sendStickyBroadcast(usb(true))
        fragment.card.chip().performClick()
        startedService()
        idle()
        assertEquals("ON", fragment.card.chip().text)
        // A connected broadcast while on raises nothing; only the disconnect rings.
        app.sendBroadcast(usb(true))
        idle()
        assertNull(nextActivity())
        app.sendBroadcast(usb(false))
        idle()
        assertAlarm(withSound = true)
    }

    /**
     * Cameras 0 back and 1 front are registered so the photo can be checked to come from the front
     * camera.
     */
    @Test
    fun intruderAlertPhotographsFromTheChosenNumberOfFailedUnlocks() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val fragment = open(AntiTheftConfig.Feature.INTRUDER_ALERT)
        fragment.card.chip().performClick()
        // The first tap only asks for the camera permission, so the chip stays off until the
        // result is delivered.
        assertEquals("OFF", fragment.card.chip().text)
        val asked = shadowOf(fragment.requireActivity()).lastRequestedPermission
        grant(Manifest.permission.CAMERA)
        fragment.requireActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertTrue(AntiTheftManager.isIntruderTheftEnabled(app))
        assertEquals("enable_intruder_alert", shadowOf(app).peekNextStartedService().action)
        startedService()
        idle()
        assertEquals("ON", fragment.card.chip().text)

        fragment.card.performClick()
        idle()
        // The dialog's list is measured and laid out so the row at position 0 has a view holder to
        // click.
        latestDialog().getRecyclerView().let { list ->
            list.measure(0, 0); list.layout(0, 0, 1000, 1000)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        // The first choice in the list sets the threshold to 2 failed unlocks.
        assertEquals(2, AntiTheftManager.getIntruderAttempt(app))
        assertEquals(app.getString(R.string.temp_enable_intruder, 2), fragment.card.title())

        val photos = { app.filesDir.listFiles { f -> f.name.startsWith("intruder_") }!!.size }
        // The device-admin receiver is called directly with each password result action.
        val admin = { action: String -> DeviceAdminReceiver().onReceive(app, Intent(action)) }
        admin(ACTION_PASSWORD_FAILED)
        assertEquals(0, photos())
        // The second failure reaches the threshold of 2, stores one intruder_ photo in filesDir
        // taken with camera 1, and posts the intruder notification.
        admin(ACTION_PASSWORD_FAILED)
        assertEquals(1, photos())
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(notifications.activeNotifications.any { it.id == NotificationUtils.INTRUDER_NOTIFICATION_ID })

        // After the success the next failure counts 1, under the threshold, so no photo.
        admin(ACTION_PASSWORD_SUCCEEDED)
        admin(ACTION_PASSWORD_FAILED)
        assertEquals("the count starts again after an unlock", 1, photos())
        AntiTheftManager.enableIntruderTheft(app, false)
        // This failure would make the count 2 again, so the unchanged photo count shows that
        // turning the alert off stops it.
        admin(ACTION_PASSWORD_FAILED)
        assertEquals("no photo while the alert is off", 1, photos())
    }

    @Test
    fun ringAlarmCodeSetOnTheCardMakesAnSmsWithTheCodeRaiseTheAlarm() {
        grant(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
        val fragment = open(AntiTheftConfig.Feature.RING_ALERT)
        assertEquals("Alert code not set", fragment.card.title())
        // Cancelling the code dialog opened from the card leaves the alarm, and its chip, off.
        fragment.card.performClick()
        latestDialog().getActionButton(WhichButton.NEGATIVE).performClick()
        assertEquals("OFF", fragment.card.chip().text)
        fragment.card.chip().performClick()
        latestDialog().apply {
            // Confirming the code both stores it and turns the alarm on, as the title and chip
            // show.
            getInputField().setText("4821")
            getActionButton(WhichButton.POSITIVE).performClick()
        }
        assertTrue(AntiTheftManager.isRingAlarmActive(app))
        assertEquals("Code: 4821", fragment.card.title())
        assertEquals("ON", fragment.card.chip().text)

        app.sendBroadcast(smsIntent("+15551234567", "4821"))
        idle()
        assertAlarm(withSound = true)
    }

    @Test
    fun ringAlarmWantsTheWholeBodyToBeTheCodeWhileItIsOn() {
        AntiTheftManager.setRingAlarmCode(app, "AB12")
        AntiTheftManager.enableRingAlarm(app, true)
        // Each body fails the exact match in its own way: different case, extra words, a leading
        // space, or one character short.
        for (body in listOf("ab12", "AB12 now", " AB12", "AB1")) app.sendBroadcast(smsIntent("+15551234567", body))
        idle()
        assertNull(nextActivity())
        AntiTheftManager.enableRingAlarm(app, false)
        // Once the alarm is off even the exact code rings nothing.
        app.sendBroadcast(smsIntent("+15551234567", "AB12"))
        idle()
        assertNull(nextActivity())
    }
}
