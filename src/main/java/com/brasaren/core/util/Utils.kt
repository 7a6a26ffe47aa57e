package com.brasaren.core.util

import android.content.Context

import com.brasaren.core.R
import com.brasaren.core.ext.telephonyManager

import java.text.DecimalFormat

import kotlin.math.log10
import kotlin.math.pow

object Utils {

    /**
     * Returns the dial code of the first entry whose ISO code matches the SIM country, ignoring
     * case, or null when nothing matches, as when there is no SIM and the ISO is empty. Every
     * entry needs a comma or the index lookup throws.
     */
    fun getCountryDialCode(context: Context): String? {
        var contryId: String? = null
        val contryDialCode: String?
        // Each entry is "dialCode,isoCode"
        val arrContryCode = context.resources.getStringArray(R.array.arr_country_codes)
        val telephoneMgr = context.telephonyManager
        val contryIso = telephoneMgr.simCountryIso
        for (i in arrContryCode.indices) {
            val arrDial = arrContryCode[i]
            if (arrDial.split(",").toTypedArray()[1].equals(contryIso, ignoreCase = true)) {
                contryId = arrDial
                break
            }
        }
        contryDialCode = if (contryId != null) {
            val arrContryId = contryId.split(",").toTypedArray()
            arrContryId[0]
        } else {
            null
        }
        return contryDialCode
    }

    /**
     * Non-positive sizes give "0" with no unit. For 1,572,864 bytes, log base 1024 is about 2.06,
     * so the group is 2 and the result is "1.5 MB".
     */
    fun formatSize(size: Long): String? {
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }
}
