/*
 * Device-facing helpers: finds a dial code from the SIM's country, and formats byte counts as
 * readable sizes.
 */
package com.brasaren.core.util

import android.content.Context

import com.brasaren.core.R
import com.brasaren.core.ext.telephonyManager

import java.text.DecimalFormat

import kotlin.math.log10
import kotlin.math.pow

object Utils {

    fun getCountryDialCode(context: Context): String? {
        var matchingEntry: String? = null
        // Each entry is "dialCode,isoCode"
        val countryCodes = context.resources.getStringArray(R.array.arr_country_codes)
        val simCountryIso = context.telephonyManager.simCountryIso
        for (i in countryCodes.indices) {
            val entry = countryCodes[i]
            // The match compares the text after the comma with the SIM's ISO country code,
            // ignoring case. If nothing matches, the method returns null.
            if (entry.split(",").toTypedArray()[1].equals(simCountryIso, ignoreCase = true)) {
                matchingEntry = entry
                break
            }
        }
        return if (matchingEntry != null) {
            val parts = matchingEntry.split(",").toTypedArray()
            parts[0]
        } else {
            null
        }
    }

    fun formatSize(size: Long): String? {
        // Zero or negative sizes return "0" with no unit.
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // Example: 1536 gives log10(1536)/log10(1024) ≈ 1.06, truncated to 1. Then 1536/1024 =
        // 1.5, formatted as "1.5 KB".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }
}
