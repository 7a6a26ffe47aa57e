// Stand-in for Google Play services' FusedLocationProviderClient: the newest last known location of the platform's providers.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(context: Context) {

    private val context: Context = context.applicationContext ?: context

    /** The most recent fix any provider still holds, or null when none has one. */
    val lastLocation: Task<Location?>
        get() = try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            Tasks.forResult(
                manager.allProviders
                    .mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.elapsedRealtimeNanos }
            )
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }
}
