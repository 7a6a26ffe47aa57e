/*
 * Turns incoming FCM messages into system notifications that open DashboardActivity, and hands
 * refreshed tokens to TokenJobService. Title and body come from the data payload first and fall
 * back to the notification block. If a message has an image URL, the image is fetched before the
 * notification is built, first through Glide and then by a plain URL download. On Android O and
 * later, sound, badge, vibration and lights come from a notification channel. On older versions
 * the sound is set on the builder instead.
 */
package com.torvaza.deltacorepro.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.DashboardActivity
import java.net.URL
import kotlin.random.Random

class ElsaMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Data keys win: if the data payload has "title" and the notification block also has a
        // title, the data value is used.
        val imageURL = message.data["image-url"]
        val title = message.data["title"] ?: message.notification?.title
        val body = message.data["message"] ?: message.notification?.body

        // An empty or missing URL skips the download. Any fetch failure yields null, so the
        // notification is still posted, just without a picture.
        val bitmapImage = if (imageURL.isNullOrEmpty()) null else getImage(imageURL)

        // If title or body is missing or empty, nothing is posted, even when an image was already
        // fetched.
        if (!title.isNullOrEmpty() && !body.isNullOrEmpty())
            sendNotification(title, body, bitmapImage)
    }

    override fun onNewToken(newToken: String) {
        Log.e("Refreshed token:", newToken)
        sendRegistrationToServer(newToken)
    }

    /**
     * A null token is ignored; otherwise upload is deferred to a dispatcher job rather than done
     * here.
     */
    private fun sendRegistrationToServer(token: String?) {
        token?.let{
            TokenJobService.schedule(this, it)
        }
    }

    private fun getPendingIntent(intent: Intent): PendingIntent {
        return PendingIntent.getActivity(
                this,
                REQUEST_CODE_PREFERRED_SCREEN,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getPendingIntentWithBackStack(intent: Intent): PendingIntent {
        return TaskStackBuilder.create(this).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)!!
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getNotificationChannel(channelId: String, defaultSoundUri: Uri): NotificationChannel {
        // Creating a channel whose id already exists does not change the sound or importance it
        // was first created with.
        val channel = NotificationChannel(channelId, "myELSA", NotificationManager.IMPORTANCE_DEFAULT)
        channel.setSound(defaultSoundUri, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
        channel.setShowBadge(true)
        channel.enableVibration(true)
        channel.enableLights(true)

        return channel
    }

    private fun getLargeIcon(): Bitmap {
        return BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
    }

    private fun getImage(imageURL: String): Bitmap? {
        try {
            // submit().get() blocks until the bitmap is loaded. Any exception, including a load
            // failure, falls through to the raw URL download.
            return Glide.with(this)
                    .asBitmap()
                    .load(imageURL)
                    .submit()
                    .get()
        } catch (e: Exception) {
            return getBitmapFromURL(imageURL)
        }
    }

    private fun sendNotification(title: String, message: String, bitmapImage: Bitmap?) {
        val channelId = getString(R.string.notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val intent = Intent(applicationContext, DashboardActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // From R onward the intent is made immutable. Every notification uses request code 0 with
        // the same intent, so all of them share one PendingIntent.
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingIntentFlags)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        // On O and later the builder's own sound is ignored in favour of the channel's, so it is
        // only set below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager().also {
                it.createNotificationChannel(getNotificationChannel(channelId, defaultSoundUri))
            }
        } else {
            notificationBuilder.setSound(defaultSoundUri)
        }

        // With no image, the launcher icon is shown and BigTextStyle lets a long message expand.
        // With an image, the image serves as the large icon and the big picture, with the message
        // as its summary.
        if (bitmapImage == null) {
            notificationBuilder.setLargeIcon(getLargeIcon())
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        } else {
            notificationBuilder.setLargeIcon(bitmapImage)
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmapImage)
                    .setSummaryText(message)
            )
        }

        // A random id keeps a new message from replacing the previous notification.
        getNotificationManager().notify(Random.nextInt(), notificationBuilder.build())
    }

    private fun getBitmapFromURL(imageURL: String): Bitmap? {
        return try {
            // Fallback fetch: decodeStream returns null for data it cannot decode, and any
            // exception also gives null.
            val connection = URL(imageURL).openConnection().apply {
                doInput = true
                connect()
            }
            connection.getInputStream().use { input -> BitmapFactory.decodeStream(input) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * An extension on Context, called here with the service itself as receiver.
     */
    fun Context.getNotificationManager(): NotificationManager {
        return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    companion object {
        const val ACTION_APP_NOTIFICATION = "action_notification"

        private const val REQUEST_CODE_PREFERRED_SCREEN = 2002
    }
}
