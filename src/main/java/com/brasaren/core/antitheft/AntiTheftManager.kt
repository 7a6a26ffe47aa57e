/*
 * Keeps the anti-theft feature settings in one private SharedPreferences file and turns the
 * matching broadcast receivers on or off. Each getter reads one key with a fixed default (false,
 * an empty string, or 3 for the intruder count), and each setter writes one key, so every value
 * reads back as its default until it is first set. Some enable calls also change a receiver
 * component's enabled state through the PackageManager, so the stored flag and whether the system
 * delivers broadcasts to that receiver stay in step only when callers go through those methods. It
 * also builds the explicit service Intent and writes the SIM-change alert text from the owner's
 * name, a device identifier and a location.
 */
package com.brasaren.core.antitheft

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresPermission
import androidx.core.content.edit
import com.brasaren.core.ext.findPreference
import com.brasaren.core.ext.putPreference
import com.brasaren.core.ext.telephonyManager
import com.brasaren.core.receiver.DeviceSmsReceiver
import com.brasaren.core.receiver.PhoneLockReceiver
import com.brasaren.core.receiver.SimChangeReceiver
import com.brasaren.core.receiver.SmsReceiver
import com.brasaren.core.util.SessionManager
import timber.log.Timber

/**
 * A stateless singleton: nothing is cached in fields, and every method opens the preferences file
 * by name on each call, so values written by one method are seen by the next call that reads the
 * same key.
 */
object AntiTheftManager {
    /**
     * Name of the single preferences file that holds every key below; renaming it would leave
     * earlier stored values behind in the old file, and every getter would fall back to its
     * default.
     */
    private const val PREFERENCE = "prefs::antitheft"

    //Movement Theft
    private const val PREF_KEY_ENABLE_MOVEMENT_THEFT = "prefKeyEnableMovementTheft"
    private const val PREF_KEY_ENABLE_POWER_LATCH_THEFT = "prefKeyEnablePowerLatchTheft"
    private const val PREF_KEY_ENABLE_POCKET_THEFT = "prefKeyEnablePocketTheft"
    private const val PREF_KEY_ENABLE_INTRUDER_THEFT = "prefKeyEnableIntruderTheft"
    /**
     * Stored as an Int, not a Boolean or String like most keys here; getIntruderAttempt supplies 3
     * when it has never been written.
     */
    private const val PREF_KEY_INTRUDER_ATTEMPT = "prefKeyIntruderAttempt"
    private const val PREF_KEY_ENABLE_POWER_OFF = "prefKeyEnablePowerTheft"
    //SIM change
    private const val PREF_KEY_ENABLE_SIM_CHANGE = "prefKeyEnableSimChange"
    private const val PREF_KEY_SIM_CHANGE_ALERT_NUMBER_1 = "prefKeySimChangeAlertNumber1"
    private const val PREF_KEY_SIM_CHANGE_ALERT_NUMBER_2 = "prefKeySimChangeAlertNumber2"
    /**
     * Holds a string set, unlike the other keys, and is written with putStringSet by
     * registerSimCard rather than through putPreference.
     */
    private const val PREF_KEY_SIM_SERIAL_NUMBER = "prefKeySimSerialNumber"
    private const val PREF_KEY_SIM_SUBS_NUMBER = "prefKeySimSubscriberNumber"
    //Panic mode
    private const val PREF_KEY_PANIC_MODE_ENABLED = "prefKeyIsPanicModeEnabled"
    private const val PREF_KEY_PANIC_MOBILE_1 = "prefKeyIsPanicMobile1"
    private const val PREF_KEY_PANIC_MOBILE_2 = "prefKeyIsPanicMobile2"
    //Ring Alarm & SOS
    private const val PREF_KEY_ENABLE_DEVICE_TRACKER = "prefKeyEnableDeviceTracker"
    private const val PREF_KEY_LAT = "prefKeylat"
    private const val PREF_KEY_LNG = "prefKeyLng"
    private const val PREF_KEY_PHONELOCK_CODE = "prefKeyphoneLockode"
    private const val PREF_KEY_DEVICETRACKING_CODE = "prefKeyRingDeviceTrackingode"
    private const val PREF_KEY_RING_ALARM_CODE = "prefKeyRingAlarmCode"
    private const val PREF_KEY_SOS_CODE = "prefKeySosCode"
    private const val PREF_KEY_SOS_MSG = "prefKeySosMsg"
    private const val PREF_KEY_ENABLE_ANTI_THEFT = "prefKeyEnableAntiTheft"
    /**
     * Read as a string set by getRegisteredNumbers; the SIM-theft name of the key is unrelated to
     * the SIM serial key above.
     */
    private const val PREF_KEY_REGISTERED_NUMBERS = "prefKeySimTheftRegisteredNumber"
    private const val PREF_KEY_ENABLE_PHONE_LOCK = "prefKeyEnablePhoneLock"
    private const val PREF_KEY_ENABLE_RING_ALARM = "prefKeyEnableRingAlarm"
    private const val PREF_KEY_ENABLE_SOS = "prefKeyEnableSOS"

    //Ring Alarm & SOS
    fun isDeviceTrackerEnabled(context: Context): Boolean {
        // Reads the flag that enableDeviceTracker writes, falling back to false on a fresh
        // install.
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(
            PREF_KEY_ENABLE_DEVICE_TRACKER,
            false
        )
    }

    fun isPhoneLockEnabled(context: Context): Boolean {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_ENABLE_PHONE_LOCK, false)
    }
    /**
     * Saves the flag first, then enables or disables PhoneLockReceiver in the manifest, so the
     * system only delivers broadcasts to it while the feature is on.
     */
    fun enablePhoneLock(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).apply {
            putPreference(PREF_KEY_ENABLE_PHONE_LOCK, isEnabled)
        }
        val receiver = ComponentName(context, PhoneLockReceiver::class.java)

        // Any exception from the package manager is caught and dropped; in that case the stored
        // flag is already saved, so the flag and the receiver state can differ.
        try {
            // DONT_KILL_APP lets the app keep running while it changes the state of its own
            // component.
            context.packageManager.setComponentEnabledSetting(
                receiver,
                if (isEnabled) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                },
                PackageManager.DONT_KILL_APP
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Only stores the flag; DeviceSmsReceiver is switched separately by enableDeviceTracking, so
     * both calls are needed to keep the flag and the receiver state in step.
     */
    fun enableDeviceTracker(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_ENABLE_DEVICE_TRACKER, isEnabled)
        }
    }

    fun isSOSEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_ENABLE_SOS, false)
    }

    fun enableSOS(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_ENABLE_SOS, isEnabled)
        }
    }

    /**
     * Reads the key written by enableRingAlarm; false until that is first called.
     */
    fun isRingAlarmActive(context: Context): Boolean {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_ENABLE_RING_ALARM, false)
    }

    /**
     * Same order as enablePhoneLock: the flag is written, then SmsReceiver is enabled or disabled,
     * and a failure there is silently ignored after the flag has been saved.
     */
    fun enableRingAlarm(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).apply {
            putPreference(PREF_KEY_ENABLE_RING_ALARM, isEnabled)
        }
        val receiver = ComponentName(context, SmsReceiver::class.java)

        try {
            context.packageManager.setComponentEnabledSetting(
                receiver,
                if (isEnabled) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                },
                PackageManager.DONT_KILL_APP
            )
        } catch (_: Exception) {
        }
    }

    /**
     * The code is kept as plain text exactly as given; no trimming or format check is done, and
     * getRingAlarmCode returns it unchanged.
     */
    fun setRingAlarmCode(context: Context, code: String) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_RING_ALARM_CODE, code)
        }
    }

    fun getRingAlarmCode(context: Context): String {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_RING_ALARM_CODE, "")
    }

    /**
     * Same plain-text storage as the ring alarm code, under its own key, so the two codes are
     * independent.
     */
    fun setSOSCode(context: Context, code: String) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_SOS_CODE, code)
        }
    }

    fun getSOSCode(context: Context): String {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_SOS_CODE, "")
    }

    /**
     * Stores the SOS message text. It reads back as "" until it is set.
     */
    fun setSOSMsg(context: Context, message: String) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_SOS_MSG, message)
        }
    }

    /**
     * Reads the message stored by setSOSMsg from the same key.
     */
    fun getSOSMSG(context: Context): String {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_SOS_MSG, "")
    }

    /**
     * Latitude is stored as text rather than a number, so any parsing into a Double is left to the
     * caller.
     */
    fun setLat(context: Context, lat: String) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_LAT, lat)
        }
    }

    /**
     * Returns an empty string when nothing has been stored, so callers that parse it must handle
     * that case first.
     */
    fun getLat(context: Context): String {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_LAT, "")
    }

    /**
     * Stored the same way as latitude, under a separate key; the two are written by separate calls
     * and are not kept together in one write.
     */
    fun setLng(context: Context, lng: String) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_LNG, lng)
        }
    }

    fun getLng(context: Context): String {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_LNG, "")
    }

    /**
     * Stored and returned as given; the PhoneLockReceiver switched by enablePhoneLock is a
     * separate matter from this value.
     */
    fun setPhoneLockCode(context: Context, code: String) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_PHONELOCK_CODE, code)
        }
    }

    /**
     * The explicit String type argument matches the other String getters, whose type is inferred
     * from the "" default.
     */
    fun getPhoneLockCode(context: Context): String {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference<String>(PREF_KEY_PHONELOCK_CODE, "")
    }

    /**
     * The value read back by getDeviceTrackingCode; it is stored whether or not device tracking is
     * enabled.
     */
    fun setDeviceTrackingCode(context: Context, code: String) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_DEVICETRACKING_CODE, code)
        }
    }

    fun getDeviceTrackingCode(context: Context): String {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_DEVICETRACKING_CODE, "")
    }

    /**
     * The movement, power-latch, pocket and intruder flags each read their own key with a false
     * default and affect no receiver component.
     */
    fun isMovementTheftEnabled(context: Context): Boolean {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_ENABLE_MOVEMENT_THEFT, false)
    }
    fun isPowerLatchTheftEnabled(context: Context): Boolean {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_ENABLE_POWER_LATCH_THEFT, false)
    }
    fun isPocketTheftEnabled(context: Context): Boolean {
        return context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).findPreference(PREF_KEY_ENABLE_POCKET_THEFT, false)
    }

    /**
     * Reads the key written by enablePowerOff; the getter and setter have different names but
     * share this one key.
     */
    fun isOverridePowerButtonEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).
                                    findPreference(PREF_KEY_ENABLE_POWER_OFF, false)
    }

    fun isIntruderTheftEnabled(context: Context): Boolean {
        return context.getSharedPreferences(
                            PREFERENCE,
                            Context.MODE_PRIVATE).findPreference(PREF_KEY_ENABLE_INTRUDER_THEFT, false)
    }

    /**
     * Only the preference is written here; no component state changes, unlike enablePhoneLock and
     * enableRingAlarm.
     */
    fun enableMovementTheft(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_ENABLE_MOVEMENT_THEFT, isEnabled)
        }
    }

    fun enablePowerLatchTheft(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE
        ).apply {
            putPreference(PREF_KEY_ENABLE_POWER_LATCH_THEFT, isEnabled)
        }
    }

    fun enablePocketTheft(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(
                    PREFERENCE,
                    Context.MODE_PRIVATE).apply {
            putPreference(PREF_KEY_ENABLE_POCKET_THEFT, isEnabled)
        }
    }

    fun enableIntruderTheft(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(
                    PREFERENCE,
                    Context.MODE_PRIVATE).apply {
            putPreference(PREF_KEY_ENABLE_INTRUDER_THEFT, isEnabled)
        }
    }

    /**
     * Falls back to 3 when no count is stored: a fresh install returns 3, and after
     * setIntruderAttempt(context, 5) it returns 5.
     */
    fun getIntruderAttempt(context: Context): Int {
        return context.getSharedPreferences(
                    PREFERENCE,
                    Context.MODE_PRIVATE).findPreference(PREF_KEY_INTRUDER_ATTEMPT, 3)
    }

    /**
     * No range check is done, so zero or negative counts are stored as given.
     */
    fun setIntruderAttempt(context: Context, attempts: Int) {
        context.getSharedPreferences(
            PREFERENCE,
            Context.MODE_PRIVATE).apply {
            putPreference(PREF_KEY_INTRUDER_ATTEMPT, attempts)
        }
    }

    /**
     * Reads the key written by enableSimChangeAlert.
     */
    fun isSimChangeAlertEnabled(context: Context): Boolean {
        return context.getSharedPreferences(
                            PREFERENCE,
                            Context.MODE_PRIVATE).
                            findPreference(PREF_KEY_ENABLE_SIM_CHANGE, false)
    }

    /**
     * Takes an Activity rather than a Context; unlike the phone lock and ring alarm toggles, the
     * component change below is not wrapped in try, so an exception reaches the caller after the
     * flag has already been saved.
     */
    fun enableSimChangeAlert(context: Activity, isEnabled: Boolean) {
        context.getSharedPreferences(
                            PREFERENCE,
                            Context.MODE_PRIVATE).apply {
            putPreference(PREF_KEY_ENABLE_SIM_CHANGE, isEnabled)
        }

        val receiver = ComponentName(context, SimChangeReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(
            receiver,
            if (isEnabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Toggles DeviceSmsReceiver only and stores no preference; the matching flag is written by
     * enableDeviceTracker, and exceptions here are caught and ignored.
     */
    fun enableDeviceTracking(context: Context, isEnabled: Boolean) {
        val receiver = ComponentName(context, DeviceSmsReceiver::class.java)
        try {
            context.packageManager.setComponentEnabledSetting(
                receiver,
                if (isEnabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }catch (e:Exception){}
    }

    /**
     * Writes the key read by isOverridePowerButtonEnabled.
     */
    fun enablePowerOff(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(
                        PREFERENCE, Context.MODE_PRIVATE
                    ).apply { putPreference(PREF_KEY_ENABLE_POWER_OFF, isEnabled) }
    }

    /**
     * Builds an explicit Intent for BrasarenSecurityService, and the caller chooses the action the
     * service acts on. Nothing is started here.
     */
    fun antiTheftServiceIntent(
                        context: Context,
                        intentAction: String): Intent = Intent(context, BrasarenSecurityService::class.java)
                                                                            .apply {
                                                                                action = intentAction
                                                                            }


    /**
     * The number is stored as given, with no format or empty check; getSimChangeAlertNumber1
     * returns an empty string until this is called.
     */
    fun setSimChangeAlertNumber1(
                        context: Context,
                        phoneNumber: String) {
        context.getSharedPreferences(
                                                                PREFERENCE,
                                                                Context.MODE_PRIVATE
                                                ).apply { putPreference(
                                                            PREF_KEY_SIM_CHANGE_ALERT_NUMBER_1,
                                                            phoneNumber) }
    }

    fun getSimChangeAlertNumber1(context: Context): String = context.getSharedPreferences(
                                                                            PREFERENCE,
                                                                            Context.MODE_PRIVATE).
                                                                            findPreference<String>(PREF_KEY_SIM_CHANGE_ALERT_NUMBER_1, "")

    /**
     * Kept under a separate key from the first number, so setting one never clears the other.
     */
    fun setSimChangeAlertNumber2(
                        context: Context,
                        phoneNumber: String) {
        context.getSharedPreferences(
                                                                PREFERENCE,
                                                                Context.MODE_PRIVATE
                                                ).apply { putPreference(
                                                            PREF_KEY_SIM_CHANGE_ALERT_NUMBER_2,
                                                            phoneNumber) }
    }

    fun getSimChangeAlertNumber2(context: Context): String = context.getSharedPreferences(
                                                                            PREFERENCE,
                                                                            Context.MODE_PRIVATE
                                                            ).findPreference<String>(PREF_KEY_SIM_CHANGE_ALERT_NUMBER_2,"")

    /**
     * commit = true writes synchronously and returns only after the disk write, unlike the
     * asynchronous apply; toSet drops duplicates and order, so a list of "A", "B", "A" is stored
     * as the two values "A" and "B".
     */
    fun registerSimCard(
                        context: Context,
                        serialNumbers: List<String>
    ) {
        val pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
        pref.edit(commit = true) {
            putStringSet(PREF_KEY_SIM_SERIAL_NUMBER, serialNumbers.toSet())
        }
    }


    /**
     * getStringSet is declared nullable, so the elvis operator still gives an empty list; the list
     * follows set iteration order, not the order passed to registerSimCard.
     */
    fun getRegisteredSimSerialNumbers(context: Context): List<String> = context.getSharedPreferences(
                                                                                PREFERENCE,
                                                                                Context.MODE_PRIVATE
                                                                            ).getStringSet(PREF_KEY_SIM_SERIAL_NUMBER, setOf())?.toList() ?: listOf()

    /**
     * Reads the key written by enablePanicMode, defaulting to false.
     */
    fun isPanicModeEnabled(context: Context): Boolean = context.getSharedPreferences(
                                                                PREFERENCE,
                                                                Context.MODE_PRIVATE
                                            ).findPreference<Boolean>(PREF_KEY_PANIC_MODE_ENABLED, false)

    fun enablePanicMode(
                    context: Context,
                    isEnabled: Boolean
    ) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).apply {
            putPreference(
                PREF_KEY_PANIC_MODE_ENABLED,
                isEnabled) }
    }

    /**
     * The two panic numbers use separate keys and setters; neither is checked for format or
     * emptiness.
     */
    fun setPanicMobile1(
                context: Context,
                mobileNumber: String
    ) {
        context.getSharedPreferences(
                        PREFERENCE,
                        Context.MODE_PRIVATE
        ).apply { putPreference(
                PREF_KEY_PANIC_MOBILE_1,
                mobileNumber) }
    }

    fun setPanicMobile2(
                context: Context,
                mobileNumber: String
    ) {
        context.getSharedPreferences(
                            PREFERENCE,
                            Context.MODE_PRIVATE
                ).apply { putPreference(
                            PREF_KEY_PANIC_MOBILE_2,
                            mobileNumber) }
    }

    /**
     * Returns an empty string until setPanicMobile1 has stored a number.
     */
    fun getPanicMobile1(
                    context: Context
    ): String = context.getSharedPreferences(
                                PREFERENCE,
                                Context.MODE_PRIVATE
                                ).findPreference<String>(PREF_KEY_PANIC_MOBILE_1, "")

    fun getPanicMobile2(
                    context: Context
    ): String = context.getSharedPreferences(
                                PREFERENCE, Context.MODE_PRIVATE
                                ).findPreference<String>(PREF_KEY_PANIC_MOBILE_2, "")

    /**
     * toHashSet makes a new set, so the caller can change the result without touching the set held
     * by SharedPreferences; an absent key gives an empty set.
     */
    fun getRegisteredNumbers(context: Context): HashSet<String> = context.getSharedPreferences(
                                                                                PREFERENCE,
                                                                                Context.MODE_PRIVATE
                                                                        ).getStringSet(PREF_KEY_REGISTERED_NUMBERS, setOf())?.toHashSet() ?: hashSetOf()

    /**
     * Callers must hold READ_PHONE_STATE, since the identifier lookups below read telephony and
     * build data that require it.
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    fun getSimChangeAlertMessage(
                                context: Context,
                                currentLocation: Location
    ): String {
        val alertMessage = StringBuilder()
        // The owner name comes from SessionManager and is placed into fixed text, followed by a
        // blank line before the identifier.
        alertMessage.append("I am ${SessionManager.getPersonName(context)}. My sim has been changed by the number sending this message. Do not reply it and contact me via other source ASAP.")
        alertMessage.append("\n\n")
        // A readable IMEI is used as is; otherwise the Android ID or device ID, then the build serial
        val imeiNumber: String = run {
            // The branch picks an identifier by API level: API 26 and up tries the IMEI first,
            // while older versions read deviceId.
            val number: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // The annotation on the local val suppresses the MissingPermission lint check
                    // only for this read; the method-level RequiresPermission already passes the
                    // requirement on to callers.
                    @SuppressLint("MissingPermission")
                    val imei: String = context.telephonyManager.imei
                    // return@run leaves the run block with the IMEI straight away, so the
                    // emptiness check after the if never sees this value.
                    return@run imei
                } catch (ex: Exception) {
                    // The failure is logged as a warning and the Android ID is used instead; that
                    // value can still be null, which the check below handles.
                    Timber.w(ex)
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                }
            } else {
                context.telephonyManager.deviceId
            }
            // Falls back to the build serial when no identifier was found: on API 24 with a null
            // deviceId this gives Build.SERIAL, and on API 28 with the IMEI read throwing and a
            // null Android ID it gives Build.getSerial().
            if (!number.isNullOrEmpty()) {
                number
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Build.getSerial()
            } else {
                Build.SERIAL
            }
        }

        alertMessage.append("Phone IMEI no: $imeiNumber\n")

        // The latitude and longitude Doubles are joined with a comma into a map query through
        // string concatenation, so latitude 12.5 and longitude 77.25 end the link with 12.5,77.25.
        val strLocation = "http://maps.google.com/maps?saddr=" + currentLocation.latitude + "," + currentLocation.longitude
        alertMessage.append("Phone location: $strLocation")
        // The message is returned as one string; sending it is left to the caller.
        return alertMessage.toString()
    }
}
