// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: this install's token, made once at random and kept in the app's preferences.
package com.google.firebase.messaging

import android.annotation.SuppressLint
import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class FirebaseMessaging private constructor(private val context: Context) {

    /** The kept token; the first call makes it and hands it to the app's messaging service. */
    fun getToken(): Task<String> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = synchronized(this) {
            prefs.getString(KEY_TOKEN, null) ?: newToken().also {
                prefs.edit().putString(KEY_TOKEN, it).apply()
                deliverNewToken(it)
            }
        }
        // Returns an already completed task, while the library's task completes only once its
        // servers have issued the token.
        return Tasks.forResult(token)
    }

    private fun newToken(): String {
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    private fun deliverNewToken(token: String) {
        val filter = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.packageName)
        val service = context.packageManager.queryIntentServices(filter, 0).firstOrNull()?.serviceInfo ?: return
        context.startService(
            Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClassName(service.packageName, service.name)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)
        )
    }

    companion object {
        private const val PREFS = "com.google.firebase.messaging"
        private const val KEY_TOKEN = "token"

        @SuppressLint("StaticFieldLeak")
        private var instance: FirebaseMessaging? = null

        /** One instance per running application. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseMessaging {
            val app: Context = ActivityThread.currentApplication()
            return instance?.takeIf { it.context === app } ?: FirebaseMessaging(app).also { instance = it }
        }
    }
}
