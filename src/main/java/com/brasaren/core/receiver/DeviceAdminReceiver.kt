/*
 * Counts failed screen unlocks in a private preference file. Past the intruder threshold, it
 * captures a front-camera JPEG into the app's files directory and posts a notification naming that
 * file. The photo travels from takeIntruderPhoto through the camera's picture callback to
 * notifyIntruder.
 */
package com.brasaren.core.receiver

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brasaren.core.R
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.ext.findPreference
import com.brasaren.core.ext.notificationManager
import com.brasaren.core.ext.putPreference
import com.brasaren.core.util.NotificationUtils
import java.io.File
import timber.log.Timber

/**
 * The app's device admin. It counts failed unlocks of the screen lock; from the number of
 * attempts set for the intruder alert on, while that alert is on, every further failure takes a
 * photo with the front camera. A successful unlock starts the count again.
 */
class DeviceAdminReceiver : android.app.admin.DeviceAdminReceiver() {

    companion object {
        private const val PREFERENCE = "prefs::intruder"
        private const val PREF_KEY_FAILED_ATTEMPTS = "prefKeyFailedAttempts"
    }

    override fun onPasswordFailed(context: Context, intent: Intent) {
        val prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
        // The count is stored before the check, so the threshold compares the total that includes
        // this failure.
        val failed = prefs.findPreference(PREF_KEY_FAILED_ATTEMPTS, 0) + 1
        prefs.putPreference(PREF_KEY_FAILED_ATTEMPTS, failed)
        Timber.d("Failed unlock attempts: $failed")
        // With the attempt setting at 3, the first two failures only count, and the third and each
        // later one takes a photo. The application context is passed because the picture callback
        // runs after this method has returned.
        if (AntiTheftManager.isIntruderTheftEnabled(context) &&
            failed >= AntiTheftManager.getIntruderAttempt(context)
        ) takeIntruderPhoto(context.applicationContext)
    }

    override fun onPasswordSucceeded(context: Context, intent: Intent) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_FAILED_ATTEMPTS, 0)
    }

    @Suppress("DEPRECATION")
    private fun takeIntruderPhoto(context: Context) {
        val info = Camera.CameraInfo()
        // The first camera that reports front facing is used, and with none the method returns
        // without a photo. The one info object is refilled for each camera tested.
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: return
        try {
            val camera = Camera.open(cameraId)
            // No screen shows the preview; the camera still needs a target for it.
            camera.setPreviewTexture(SurfaceTexture(0))
            camera.startPreview()
            // takePicture returns at once. The camera is released and the file written inside the
            // callback, once the JPEG data arrives.
            camera.takePicture(null, null) { data, cam ->
                cam.release()
                // The millisecond timestamp in the name keeps each photo from overwriting an
                // earlier one.
                val photo = File(context.filesDir, "intruder_${System.currentTimeMillis()}.jpg")
                // Null JPEG data still produces an empty file and a notification.
                photo.writeBytes(data ?: ByteArray(0))
                notifyIntruder(context, photo)
            }
        } catch (ex: RuntimeException) {
            // Camera.open and the preview calls throw RuntimeException when the camera is busy or
            // refused, so the failure is only logged and no notification is posted.
            Timber.w(ex, "Front camera unavailable")
        }
    }

    private fun notifyIntruder(context: Context, photo: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.notificationManager.createNotificationChannel(NotificationUtils.getAntiTheftChannel(context))
        val notification = NotificationCompat.Builder(context, NotificationUtils.getAntiTheftChannelId(context))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.title_intruder_alert))
            .setContentText(context.getString(R.string.antitheft_intruder_photo))
            .setSubText(photo.name)
            .setAutoCancel(true)
            .build()
        // The fixed notification id means a new photo replaces the earlier notification instead of
        // adding another.
        context.notificationManager.notify(NotificationUtils.INTRUDER_NOTIFICATION_ID, notification)
    }
}
