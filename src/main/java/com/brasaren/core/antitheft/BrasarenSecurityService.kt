/*
 * Keeps the anti-theft watchers in step with the flags stored in AntiTheftManager. onCreate
 * registers them again from those flags, and onStartCommand stores a new flag before registering
 * or dropping the matching watcher, so a restart resumes the same set. Movement, taking the phone
 * out of a pocket and USB unplugging each end in raiseAlarm, which opens the lock screen overlay.
 * A wrist twist instead queues a panic alert with the newest known position, and a changed SIM set
 * both locks the phone and queues an alert. Window changes seen as accessibility service decide
 * whether the pattern overlay is added, and lockView and unlockedPackage carry that overlay's
 * state from one event to the next.
 */
package com.brasaren.core.antitheft

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.brasaren.core.R
import com.brasaren.core.SOS.PanicAlertWorker
import com.brasaren.core.ext.getSimCardSerialNumbers
import com.brasaren.core.ext.localBroadcastManager
import com.brasaren.core.ext.notificationManager
import com.brasaren.core.ext.sensorManager
import com.brasaren.core.ext.windowManager
import com.brasaren.core.util.BatteryUtils
import com.brasaren.core.util.NotificationUtils
import com.brasaren.core.util.SecurityManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.prirelin.sensey.MovementDetector
import com.github.prirelin.sensey.WristTwistDetector
import timber.log.Timber

/**
 * The anti-theft watcher. The screens start it with an action; it keeps the watchers of every
 * enabled feature running (movement, pocket, power latch, panic gesture, device position) and,
 * as accessibility service, puts the pattern lock over the apps SecurityManager lists as locked.
 * Alerts that the screens toggle are sent back by local broadcast with the same action.
 */
class BrasarenSecurityService : AccessibilityService() {

    /**
     * onStartCommand matches ACTION_VERIFY_SIM_CHANGE exactly. EXTRA_USB_CONNECTED is read both
     * from the sticky USB intent returned at registration and from each later broadcast.
     */
    companion object {
        private const val ACTION_VERIFY_SIM_CHANGE = "com.brasaren.meecorelib.antitheft:VERIFY_SIM_CHANGE"
        private const val EXTRA_USB_CONNECTED = "connected"
    }

    /**
     * A getter, so getSystemService runs at each use, after the service is attached, and not while
     * the object is being constructed.
     */
    private val locationManager get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** One alarm per movement: the detector reports every shaken reading until it settles. */
    private val movementDetector = MovementDetector(object : MovementDetector.MovementListener {
        // Set by the first onMovement and cleared by onStationary. For example, the readings
        // moving, moving, stationary, moving raise two alarms.
        private var moving = false
        override fun onMovement() {
            if (!moving) raiseAlarm()
            moving = true
        }

        override fun onStationary() {
            moving = false
        }
    })

    /** The proximity sensor reads near while the phone is in a pocket; near then far is theft. */
    private val pocketListener = object : SensorEventListener {
        private var inPocket = false
        override fun onSensorChanged(event: SensorEvent) {
            // A reading below the sensor's maximum range counts as near, and a reading equal to
            // the maximum counts as far.
            val near = event.values[0] < event.sensor.maximumRange
            // Only the near-to-far step alarms. A phone that starts out far does not alarm until
            // it has first read near.
            if (inPocket && !near) raiseAlarm()
            inPocket = near
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /**
     * Each detected twist queues a panic alert at once, with no latch like the one the movement
     * listener keeps.
     */
    private val wristTwistDetector = WristTwistDetector { sendPanicAlert() }

    /**
     * usbConnected holds the last USB state seen, so an unplug shows up as a
     * connected-to-disconnected step. powerWatched records whether powerReceiver is registered,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    private var usbConnected = false
    private var powerWatched = false
    private val powerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connected = intent.getBooleanExtra(EXTRA_USB_CONNECTED, false)
            // A disconnected broadcast while already disconnected changes nothing. Only losing an
            // existing connection alarms.
            if (usbConnected && !connected) raiseAlarm()
            usbConnected = connected
        }
    }

    /**
     * Each update overwrites the latitude and longitude stored in AntiTheftManager.
     */
    private val locationListener = LocationListener { storePosition(it) }

    /**
     * lockView is the overlay currently added to the window manager, or null. unlockedPackage is
     * the app whose pattern was drawn correctly, and it stays open until another app comes to the
     * front.
     */
    private var lockView: View? = null
    private var unlockedPackage: String? = null

    override fun onCreate() {
        super.onCreate()
        // Resume what was enabled before the service was last stopped.
        watchSensor(movementDetector, movementDetector.sensorType, AntiTheftManager.isMovementTheftEnabled(this))
        watchSensor(pocketListener, Sensor.TYPE_PROXIMITY, AntiTheftManager.isPocketTheftEnabled(this))
        watchPower(AntiTheftManager.isPowerLatchTheftEnabled(this))
        watchSensor(wristTwistDetector, wristTwistDetector.sensorType, AntiTheftManager.isPanicModeEnabled(this))
        trackLocation(AntiTheftManager.isDeviceTrackerEnabled(this))
    }

    /**
     * This runs on every start, including a system restart with a null intent, so the foreground
     * notification is posted before the action is read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        goForeground()
        // A null intent, or an intent without an action, only keeps the service in the foreground.
        val action = intent?.action ?: return START_STICKY
        // The flag comes from the action name. For example, enable_pocket_alert gives true and
        // disable_pocket_alert gives false, while the panic actions match on ":ENABLE_". The SIM
        // check action contains neither, so on is false there, and that branch does not read it.
        val on = action.startsWith("enable_") || action.contains(":ENABLE_")
        when (action) {
            "enable_movement_alert", "disable_movement_alert" -> {
                AntiTheftManager.enableMovementTheft(this, on)
                watchSensor(movementDetector, movementDetector.sensorType, on)
                reply(action)
            }
            "enable_pocket_alert", "disable_pocket_alert" -> {
                AntiTheftManager.enablePocketTheft(this, on)
                watchSensor(pocketListener, Sensor.TYPE_PROXIMITY, on)
                reply(action)
            }
            "enable_power_latch_alert", "disable_power_latch_alert" -> {
                AntiTheftManager.enablePowerLatchTheft(this, on)
                watchPower(on)
                reply(action)
            }
            "enable_intruder_alert" -> reply(action)
            "enable_device_tracker", "disable_device_tracker" -> {
                AntiTheftManager.enableDeviceTracking(this, on)
                trackLocation(on)
            }
            "com.brasaren.meecorelib.antitheft:ENABLE_PANIC_BUTTON",
            "com.brasaren.meecorelib.antitheft:DISABLE_PANIC_BUTTON" ->
                watchSensor(wristTwistDetector, wristTwistDetector.sensorType, on)
            ACTION_VERIFY_SIM_CHANGE -> verifySimChange()
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    /**
     * Releases every registration the watch methods make and removes the overlay, so no listener
     * outlives the service.
     */
    override fun onDestroy() {
        sensorManager.unregisterListener(movementDetector)
        sensorManager.unregisterListener(pocketListener)
        sensorManager.unregisterListener(wristTwistDetector)
        watchPower(false)
        trackLocation(false)
        hidePatternLock()
        super.onDestroy()
    }

    /**
     * Below Android O the service runs without a notification. From O on, the channel is created
     * first, because a notification posted on a missing channel is not shown. Creating a channel
     * that already exists only updates it.
     */
    private fun goForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        notificationManager.createNotificationChannel(NotificationUtils.getAntiTheftChannel(this))
        val notification = NotificationCompat.Builder(this, NotificationUtils.getAntiTheftChannelId(this))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.anti_theft_channel_name))
            .setOngoing(true)
            .build()
        startForeground(NotificationUtils.ANTI_THEFT_NOTIFICATION_ID, notification)
    }

    private fun reply(action: String) {
        localBroadcastManager.sendBroadcast(Intent(action))
    }

    /**
     * The movement, pocket and power alarms all open the overlay with true, while a SIM change
     * opens it with false.
     */
    private fun raiseAlarm() {
        startActivity(SimChangeLockScreenOverlay.newIntent(this, true))
    }

    /**
     * Unregistering first means a repeated enable does not register the listener twice, and a
     * disable only unregisters. A device without the sensor type leaves the feature off with no
     * error.
     */
    private fun watchSensor(listener: SensorEventListener, type: Int, on: Boolean) {
        sensorManager.unregisterListener(listener)
        if (on) sensorManager.getDefaultSensor(type)?.let {
            sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * registerReceiver returns the last sticky broadcast matching the filter, if any, so
     * usbConnected starts from the real state and an unplug right after enabling still alarms.
     * With no sticky broadcast it starts as disconnected.
     */
    private fun watchPower(on: Boolean) {
        if (powerWatched) unregisterReceiver(powerReceiver)
        powerWatched = on
        if (on) usbConnected = registerReceiver(powerReceiver, BatteryUtils.usbStateFilter())
            ?.getBooleanExtra(EXTRA_USB_CONNECTED, false) ?: false
    }

    /** The newest last known position of the enabled providers, or null without permission. */
    private fun lastLocation(): Location? = try {
        // Providers with no cached fix are dropped. For example, a GPS fix with time 1000 and a
        // network fix with time 2000 give the network fix, and no fixes at all give null.
        locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    } catch (ex: SecurityException) {
        Timber.w(ex)
        null
    }

    private fun storePosition(location: Location) {
        AntiTheftManager.setLat(this, location.latitude.toString())
        AntiTheftManager.setLng(this, location.longitude.toString())
    }

    /**
     * Removing first keeps repeated enables from stacking registrations. The cached position is
     * stored at once, so a value exists before the first update arrives. Updates are then
     * requested from each enabled provider with a 60 000 ms minimum interval and no minimum
     * distance.
     */
    private fun trackLocation(on: Boolean) {
        locationManager.removeUpdates(locationListener)
        if (!on) return
        lastLocation()?.let { storePosition(it) }
        try {
            locationManager.getProviders(true).forEach {
                locationManager.requestLocationUpdates(it, 60_000L, 0f, locationListener)
            }
        } catch (ex: SecurityException) {
            Timber.w(ex)
        }
    }

    /**
     * With no known position the alert still goes out, with 0.0 for both latitude and longitude.
     */
    private fun sendPanicAlert() {
        val location = lastLocation()
        PanicAlertWorker.enqueue(
            this,
            AntiTheftManager.getPanicMobile1(this),
            AntiTheftManager.getPanicMobile2(this),
            location?.latitude ?: 0.0,
            location?.longitude ?: 0.0
        )
    }

    /** Any difference from the SIM cards registered when the alert was enabled locks the phone. */
    private fun verifySimChange() {
        // Without permission to read the SIM serials, nothing is compared, no lock is shown and no
        // alert is queued.
        val simIds = try {
            getSimCardSerialNumbers()
        } catch (ex: SecurityException) {
            Timber.w(ex)
            return
        }
        // Sets ignore order and duplicates, so two cards swapped between slots count as unchanged,
        // and no SIM with none registered also counts as equal.
        if (simIds.toSet() == AntiTheftManager.getRegisteredSimSerialNumbers(this).toSet()) return
        startActivity(SimChangeLockScreenOverlay.newIntent(this, false))
        SimChangeAlertWorker.enqueue(
            this,
            AntiTheftManager.getSimChangeAlertNumber1(this),
            AntiTheftManager.getSimChangeAlertNumber2(this)
        )
    }

    /**
     * Only window state changes matter. Opening a listed app shows the pattern, and bringing any
     * other unlisted app to the front removes the overlay.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val appPackage = event.packageName?.toString() ?: return
        // Events from this app itself, or from the app just unlocked, change nothing, so an unlock
        // lasts while that app stays in front.
        if (appPackage == packageName || appPackage == unlockedPackage) return
        // Another app came to the front: the one unlocked last is locked again.
        unlockedPackage = null
        if (appPackage in SecurityManager.getLockedApps(this)) showPatternLock(appPackage) else hidePatternLock()
    }

    override fun onInterrupt() {}

    /**
     * Removing any earlier overlay first keeps at most one lock view attached. The themed context
     * gives the inflated layout the app theme inside a service.
     */
    private fun showPatternLock(appPackage: String) {
        hidePatternLock()
        val view = LayoutInflater.from(ContextThemeWrapper(this, applicationInfo.theme))
            .inflate(R.layout.view_pattern_overlay, null)
        val patternLockView = view.findViewById<PatternLockView>(R.id.patternLockView)
        val label = view.findViewById<TextView>(R.id.lblPopupLockScreen)
        label.setText(R.string.draw_pattern)
        // An app whose icon can't be loaded keeps the layout's default image.
        runCatching { packageManager.getApplicationIcon(appPackage) }.getOrNull()
            ?.let { view.findViewById<ImageView>(R.id.imgPopupLockScreen).setImageDrawable(it) }
        patternLockView.addPatternLockListener(object : PatternLockViewListener {
            override fun onStarted() {}
            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>) {}
            override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
                val drawn = PatternLockUtils.patternToString(patternLockView, pattern)
                // The drawn pattern is compared as the string PatternLockUtils builds, so the
                // stored pattern has to be in that same format to match.
                if (drawn == SecurityManager.getUnlockPattern(this@BrasarenSecurityService)) {
                    // unlockedPackage is set before the overlay is hidden, so the next event from
                    // that app does not bring the lock back.
                    unlockedPackage = appPackage
                    hidePatternLock()
                } else {
                    label.setText(R.string.err_wrong_pattern)
                    YoYo.with(Techniques.Shake).duration(700).playOn(label)
                    patternLockView.clearPattern()
                }
            }

            override fun onCleared() {}
        })
        // The overlay covers the whole screen over the locked app until hidePatternLock removes
        // it.
        windowManager.addView(view, OverlayViewLayoutParams.getParams())
        lockView = view
    }

    /**
     * With no overlay attached, this only clears lockView. That is why showPatternLock and
     * onDestroy can call it without checking first.
     */
    private fun hidePatternLock() {
        lockView?.let { windowManager.removeView(it) }
        lockView = null
    }
}
