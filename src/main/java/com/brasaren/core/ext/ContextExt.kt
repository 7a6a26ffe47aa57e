/*
 * Extension helpers on Context, FragmentActivity and Activity that shorten common platform calls:
 * typed system-service getters, resource loaders, connectivity and device-identity queries,
 * fragment transactions, SharedPreferences access and local broadcasts. Most helpers branch on
 * Build.VERSION.SDK_INT, so one call works across API levels by choosing the newer API when it is
 * available and the older one otherwise. The service getters are reused by the other helpers.
 * hasInternet reads connectivityManager, the identity helpers read telephonyManager and
 * subscriptionManager, and the local receiver helpers go through localBroadcastManager. No state
 * is kept here, and every property access repeats its lookup.
 */
package com.brasaren.core.ext

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController

import androidx.annotation.AnimRes
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.NonNull
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkManager

import timber.log.Timber

/**
 * ================================================
 * [Context] 相关的扩展函数
 */

//region SystemService
//=================== get Service Extensions ===================//

val Context.localBroadcastManager: LocalBroadcastManager get() = LocalBroadcastManager.getInstance(this)

/**
 * Like the getters below, this is a computed property with no backing field, so each access asks
 * the platform again instead of caching an instance.
 */
val Context.workManager: WorkManager get() = WorkManager.getInstance(this)

/**
 * The unchecked cast means that a null service result fails with an exception at the access site
 * rather than yielding null.
 */
val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.telephonyManager: TelephonyManager get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

/**
 * Annotated so that lint flags uses below API 22; getPhoneNumbers and getSimCardSerialNumbers only
 * reach it behind an SDK check of that level.
 */
@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
val Context.subscriptionManager: SubscriptionManager
    get() = getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

val Context.appOpsManager: AppOpsManager get() = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
val Context.usageStatsManager: UsageStatsManager get() = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

/**
 * Limited to API 26 and up, the level at which this service constant exists.
 */
@get:RequiresApi(Build.VERSION_CODES.O)
val Context.storageStatsManager: StorageStatsManager
    get() = getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

val Context.storageManager: StorageManager get() = getSystemService(Context.STORAGE_SERVICE) as StorageManager

val Context.notificationManager: NotificationManager get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

val Context.cameraManager: CameraManager get() = getSystemService(Context.CAMERA_SERVICE) as CameraManager

val Context.alarmManager: AlarmManager get() = getSystemService(Context.ALARM_SERVICE) as AlarmManager

val Context.devicePolicyManager: DevicePolicyManager
    get() = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

val Context.windowManager: WindowManager get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

val Context.batteryManager: BatteryManager get() = getSystemService(Context.BATTERY_SERVICE) as BatteryManager

val Context.sensorManager: SensorManager get() = getSystemService(Context.SENSOR_SERVICE) as SensorManager

val Context.audioManager: AudioManager get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager
//endregion

fun Context.colorInt(@ColorRes resId: Int): Int = ContextCompat.getColor(this, resId)

fun Context.layoutAnim(@AnimRes resId: Int): LayoutAnimationController =
    AnimationUtils.loadLayoutAnimation(this, resId)

fun Context.animRes(@AnimRes animResId: Int) = AnimationUtils.loadAnimation(this, animResId)

fun Context.arrayRes(@ArrayRes resId: Int): Array<String> = resources.getStringArray(resId)

fun Context.drawableRes(@DrawableRes drawableResId: Int): Drawable? = ContextCompat.getDrawable(this, drawableResId)

@RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
fun Context.hasInternet(): Boolean {
    var connected = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Each early return covers a missing case and gives false: there is no default network, or
        // the network's capabilities are no longer available.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        connected = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    } else {
        connectivityManager
        // Below API 23 the deprecated NetworkInfo path is used; a null active network leaves
        // connected at its initial false.
        connectivityManager.activeNetworkInfo?.run {
            connected = when (type) {
                ConnectivityManager.TYPE_WIFI -> true
                ConnectivityManager.TYPE_MOBILE -> true
                ConnectivityManager.TYPE_ETHERNET -> true
                else -> false
            }
        }
    }
    return connected
}

@RequiresPermission(Manifest.permission.READ_PHONE_STATE)
fun Context.imeiNumber(): String {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        telephonyManager.deviceId
    } else {
        try {
            return telephonyManager.imei
        } catch (ex: Exception) {
            // The exception is logged as a warning and swallowed, so callers never see the
            // failure, only the fallback value.
            Timber.w(ex)
            Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }.let { if (it.isNullOrEmpty()) if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) Build.SERIAL else Build.getSerial() else it }
}

@RequiresPermission(Manifest.permission.READ_PHONE_STATE)
fun Context.getPhoneNumbers(): List<String> {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
        listOf((telephonyManager.line1Number ?: ""))
    } else {
        subscriptionManager.activeSubscriptionInfoList?.map { it.number }?.toList() ?: emptyList()
    }
}

@RequiresPermission(Manifest.permission.READ_PHONE_STATE)
fun Context.getSimCardSerialNumbers(): List<String> {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
        listOf((telephonyManager.simSerialNumber ?: ""))
    } else {
        subscriptionManager.activeSubscriptionInfoList?.map { it.iccId }?.toList() ?: emptyList()
    }
}

/**
 * From API 26 the service is started as a foreground service, which the platform requires to call
 * startForeground shortly after it starts; earlier versions use a plain startService.
 */
fun Context.launchService(intent: Intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        startForegroundService(intent)
    else
        startService(intent)
}

fun FragmentActivity.findFragmentById(@IdRes fragmentId: Int): Fragment? = supportFragmentManager.findFragmentById(fragmentId)

fun FragmentActivity.findFragmentByTag(@NonNull fragmentTag: String): Fragment? = supportFragmentManager.findFragmentByTag(fragmentTag)

/**
 * Adds a fragment by class, so the FragmentManager creates the instance with args as its
 * arguments; tag lets findFragmentByTag retrieve it later.
 */
fun <F : Fragment> FragmentActivity.addFragment(
    @IdRes containerId: Int,
    fragmentClass: Class<F>,
    tag: String? = null,
    args: Bundle? = null,
    backStack: Boolean = false
) {
    with(this.supportFragmentManager.beginTransaction()) {
        add(containerId, fragmentClass, args, tag)
        if (backStack) {
            // The back-stack entry has no name, so popping it reverses exactly this transaction.
            addToBackStack(null)
        }
        // commit schedules the transaction instead of running it at once, and it throws if the
        // activity has already saved its state.
        commit()
    }
}

/**
 * Replaces the fragments currently in containerId with a new instance of fragmentClass; when
 * backStack is true, pressing back restores the removed ones.
 */
fun <F : Fragment> FragmentActivity.replaceFragment(
    @IdRes containerId: Int,
    fragmentClass: Class<F>,
    tag: String? = null,
    args: Bundle? = null,
    backStack: Boolean = false
) {
    with(this.supportFragmentManager.beginTransaction()) {
        replace(containerId, fragmentClass, args, tag)
        if (backStack) {
            addToBackStack(null)
        }
        commit()
    }
}

/**
 * Overload that takes an instance: the caller builds the fragment, so no tag or args are set here.
 */
fun FragmentActivity.replaceFragment(
    @IdRes idRes: Int,
    fragment: Fragment,
    backStack: Boolean = false
) {
    with(this.supportFragmentManager.beginTransaction()) {
        replace(idRes, fragment)
        if (backStack) {
            addToBackStack(null)
        }
        commit()
    }
}


/**
 * Adds the given instance on top of the container's current fragments without removing them.
 */
fun FragmentActivity.addFragment(
    @IdRes idRes: Int,
    fragment: Fragment,
    backStack: Boolean = false
) {
    with(this.supportFragmentManager.beginTransaction()) {
        add(idRes, fragment)
        if (backStack) {
            addToBackStack(null)
        }
        commit()
    }
}

/**
 * Empties the named private preference file. apply writes asynchronously, so a read right after
 * sees the cleared in-memory state while the disk write may still be pending.
 */
fun Context.clearPreference(@NonNull name: String) =
    this.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()

/**
 * Opens the named private preference file and passes key and default to findPreference; T is
 * reified, so the concrete type stays known inside the inlined body.
 */
inline fun <reified T> Context.getPrefs(@NonNull name: String, @NonNull key: String, default: T): T {
    val prefs = getSharedPreferences(name, Context.MODE_PRIVATE)
    return prefs.findPreference(key, default)
}

/**
 * Variant with a resource key: the key string is resolved with getString before the lookup, so
 * keyRes must name a string resource.
 */
inline fun <reified T> Context.getPrefs(@NonNull name: String, @StringRes keyRes: Int, default: T): T {
    val prefs = getSharedPreferences(name, Context.MODE_PRIVATE)
    return prefs.findPreference(getString(keyRes), default)
}

/**
 * Writes value through putPreference into the named private file, which is the same file that
 * getPrefs reads for the same name.
 */
inline fun <reified T> Context.putPrefs(@NonNull name: String, @NonNull key: String, value: T) {
    val prefs = getSharedPreferences(name, Context.MODE_PRIVATE)
    prefs.putPreference(key, value)
}

inline fun <reified T> Context.putPrefs(@NonNull name: String, @StringRes keyRes: Int, value: T) {
    val prefs = getSharedPreferences(name, Context.MODE_PRIVATE)
    prefs.putPreference(getString(keyRes), value)
}

/**
 * The default-prefs variants use the app-wide file from PreferenceManager instead of a named one,
 * so their keys do not share space with the named files.
 */
inline fun <reified T> Context.getDefaultPrefs(@StringRes keyRes: Int, default: T): T {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    return prefs.findPreference(getString(keyRes), default)
}

inline fun <reified T> Context.putDefaultPrefs(@StringRes keyResId: Int, value: T) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    prefs.putPreference(getString(keyResId), value)
}

inline fun <reified T> Context.getDefaultPrefs(key: String, default: T): T {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    return prefs.findPreference(key, default)
}

inline fun <reified T> Context.putDefaultPrefs(key: String, value: T) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    prefs.putPreference(key, value)
}

/**
 * From API 23 the context's own checkSelfPermission is used; below that ContextCompat makes the
 * same PERMISSION_GRANTED comparison.
 */
fun Context.isPermissionGranted( permission: String): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    } else {
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * Turns on immersive sticky mode. The layout flags let content draw under the status and
 * navigation bars, the hide flags remove both bars, and the sticky flag lets a swipe show them
 * briefly before they hide again.
 */
fun Activity.hideSystemUI() =
    window.decorView.run {
        systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

/**
 * 注册局部广播
 */
fun Context.registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) =
    localBroadcastManager.registerReceiver(receiver, filter)

/**
 * 解注册局部广播
 */
fun Context.unregisterLocalReceiver(receiver: BroadcastReceiver) =
    localBroadcastManager.unregisterReceiver(receiver)
