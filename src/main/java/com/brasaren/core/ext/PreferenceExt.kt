/*
 * Typed wrappers over SharedPreferences that choose the getter or putter from the runtime type of
 * the default or value, so one call serves String, Int, Long, Float and Boolean keys.
 */
package com.brasaren.core.ext

import android.content.SharedPreferences
import android.view.View

/**
 * Reads the value of the default's type; only String, Int, Long, Float and Boolean are stored.
 */
@Suppress("UNCHECKED_CAST")
fun <T> SharedPreferences.findPreference(key: String, default: T): T = when (default) {
    is String -> getString(key, default)
    is Int -> getInt(key, default)
    is Long -> getLong(key, default)
    is Float -> getFloat(key, default)
    is Boolean -> getBoolean(key, default)
    else -> throw IllegalArgumentException("This type can't be read from preferences")
} as T

/**
 * Writes with apply, so the change is visible in memory at once and reaches disk asynchronously.
 * An unsupported type throws before apply, and nothing is written.
 */
fun <T> SharedPreferences.putPreference(key: String, value: T) = with(edit()) {
    when (value) {
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is Boolean -> putBoolean(key, value)
        else -> throw IllegalArgumentException("This type can't be saved into preferences")
    }.apply()
}

val View.ctx get() = context
