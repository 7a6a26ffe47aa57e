// Stand-in for Anko Commons (org.jetbrains.anko), which no registry here serves: the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.annotation.DimenRes
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentFor<T>(*params))

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).also { it.putExtras(params) }

/** Puts each pair as an extra of the type its value has. */
@PublishedApi
internal fun Intent.putExtras(params: Array<out Pair<String, Any?>>) {
    for ((key, value) in params) {
        // A value of an unsupported type throws IllegalArgumentException in this stub, where Anko
        // throws its own AnkoException.
        when (value) {
            null -> putExtra(key, null as Serializable?)
            is String -> putExtra(key, value)
            is CharSequence -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has a type an Intent cannot hold: ${value.javaClass.name}")
        }
    }
}

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
