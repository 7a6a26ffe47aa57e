/*
 * Supplies the anti-theft notification channel and fixed notification ids. The channel id comes
 * from a string resource, so the channel and the notifications posted to it share one value.
 */
package com.brasaren.core.util

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.brasaren.core.R

object NotificationUtils {

    const val ANTI_THEFT_NOTIFICATION_ID = 1001
    const val INTRUDER_NOTIFICATION_ID = 2002

    fun getAntiTheftChannelId(context: Context): String {
        return context.getString(R.string.anti_theft_channel_id)
    }

    /**
     * NotificationChannel needs API 26, so callers must check the version. Low importance means
     * the channel makes no sound, while vibration is still enabled.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun getAntiTheftChannel(context: Context): NotificationChannel {
        val name = context.getString(R.string.anti_theft_channel_name)
        val descriptionText = context.getString(R.string.anti_theft_channel_desc)
        return NotificationChannel(getAntiTheftChannelId(context), name, NotificationManager.IMPORTANCE_LOW).apply {
            description = descriptionText

            enableVibration(true)
        }
    }
}
