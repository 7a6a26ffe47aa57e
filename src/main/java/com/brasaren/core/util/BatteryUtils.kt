/*
 * Turns battery and USB broadcast data into display text and estimates battery capacity. The two
 * filter builders are for registering receivers, and the status, health and plug-type codes those
 * broadcasts carry go to the three string mappers. Each mapper falls back to the shared unknown
 * string for any code it does not list. Capacity comes from two independent paths, a reflective
 * read of the hidden power profile or an estimate from BatteryManager properties, and both return
 * 0 when they cannot produce a value.
 */
package com.brasaren.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.brasaren.core.R

object BatteryUtils {

    private const val ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE"

    fun usbStateFilter(): IntentFilter {
        return IntentFilter(ACTION_USB_STATE)
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering with this filter returns the
     * latest battery intent at once.
     */
    fun batteryStatsIntentFilter(): IntentFilter {
       return IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    }

    fun batteryStatusInString(context: Context, status: Int): String {
        return when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> context.getString(R.string.battery_status_charging)
            // Not charging is shown the same as discharging, so both codes share one string.
            BatteryManager.BATTERY_STATUS_DISCHARGING,
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> context.getString(R.string.battery_status_discharging)
            BatteryManager.BATTERY_STATUS_FULL -> context.getString(R.string.battery_status_full)
            else -> context.getString(R.string.battery_value_unknown)
        }
    }

    fun batteryHealthInString(context: Context, health: Int): String {
        return when (health) {
            BatteryManager.BATTERY_HEALTH_GOOD -> context.getString(R.string.battery_health_good)
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> context.getString(R.string.battery_health_overheat)
            BatteryManager.BATTERY_HEALTH_DEAD -> context.getString(R.string.battery_health_dead)
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> context.getString(R.string.battery_health_over_voltage)
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> context.getString(R.string.battery_health_failure)
            BatteryManager.BATTERY_HEALTH_COLD -> context.getString(R.string.battery_health_cold)
            else -> context.getString(R.string.battery_value_unknown)
        }
    }

    fun batteryPlugTypeInString(context: Context, pluggedType: Int): String {
        return when (pluggedType) {
            BatteryManager.BATTERY_PLUGGED_AC -> context.getString(R.string.battery_plug_type_ac)
            BatteryManager.BATTERY_PLUGGED_USB -> context.getString(R.string.battery_plug_type_usb)
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> context.getString(R.string.battery_plug_type_wireless)
            else -> context.getString(R.string.battery_value_unknown)
        }
    }

    /**
     * Returns the design capacity reported by the platform power profile, truncated to an Int. Any
     * failure in the reflective lookup or in the Double cast is printed and yields 0.
     */
    @SuppressLint("PrivateApi")
    fun getBatteryCapacity(context: Context): Int {
        var batteryCapacity = 0.0
        try {
            // Reads the battery capacity from the hidden PowerProfile class
            val powerProfile = "com.android.internal.os.PowerProfile"
            val powerProfileClass = Class.forName(powerProfile)
            val powerProfileInstance = powerProfileClass.getConstructor(Context::class.java).newInstance(context)
            batteryCapacity = Class.forName(powerProfile).getMethod("getBatteryCapacity").invoke(powerProfileInstance) as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return batteryCapacity.toInt()
    }

    /**
     * Estimates full capacity by scaling the current charge counter up to 100 percent. For
     * example, a counter of 3,000,000 at 75 percent gives 3,000,000 / 75 * 100 = 4,000,000. The
     * division is integer and runs before the multiply, so any remainder is dropped.
     */
    fun getBatteryCapacity(batteryManager: BatteryManager): Long {
        val chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        val capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        // getIntProperty reports Integer.MIN_VALUE for an unsupported property, and the zero check
        // keeps the division from failing on an empty reading.
        return if (chargeCounter != Integer.MIN_VALUE && capacity != Integer.MIN_VALUE && capacity != 0) {
            (chargeCounter / capacity * 100).toLong()
        } else {
            0
        }
    }
}
