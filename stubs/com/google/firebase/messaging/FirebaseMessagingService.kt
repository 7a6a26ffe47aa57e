// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: hands delivered messages and new tokens to the app, off the main thread.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class FirebaseMessagingService : Service() {

    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        worker.execute {
            try {
                when (intent?.action) {
                    // Every RECEIVE intent goes to onMessageReceived in this stub, whatever its
                    // message_type extra; the library sends deleted-message, send and send-error
                    // events to their own callbacks instead.
                    ACTION_RECEIVE -> onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
                    ACTION_NEW_TOKEN -> intent.getStringExtra(EXTRA_TOKEN)?.let { onNewToken(it) }
                }
            } finally {
                main.post { stopSelf(startId) }
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        worker.shutdown()
        super.onDestroy()
    }

    internal companion object {
        /** The action the app's service declares in its intent filter. */
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        const val EXTRA_TOKEN = "token"
    }
}
