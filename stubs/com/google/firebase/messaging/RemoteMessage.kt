// Stand-in for Firebase Cloud Messaging's RemoteMessage: a delivered message read from its intent extras.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(extras: Bundle) {

    /** The message's own key/value pairs: every string extra that is not a transport key. */
    val data: Map<String, String> = extras.keySet()
        .filter { key -> RESERVED_PREFIXES.none { key.startsWith(it) } && key !in RESERVED_KEYS }
        .mapNotNull { key -> extras.getString(key)?.let { key to it } }
        .toMap()

    /** The display block (`gcm.notification.*` extras), or null when the message has none. */
    val notification: Notification? =
        if (extras.keySet().any { it.startsWith(NOTIFICATION_PREFIX) }) Notification(extras) else null

    class Notification internal constructor(extras: Bundle) {
        val title: String? = extras.getString(NOTIFICATION_PREFIX + "title")
        val body: String? = extras.getString(NOTIFICATION_PREFIX + "body")
    }

    private companion object {
        const val NOTIFICATION_PREFIX = "gcm.notification."
        val RESERVED_PREFIXES = listOf("google.", "gcm.")
        val RESERVED_KEYS = setOf("from", "message_type", "collapse_key")
    }
}
