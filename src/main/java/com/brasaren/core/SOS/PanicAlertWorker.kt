/*
 * Sends a panic alert through WorkManager with up to two contact numbers and a location. enqueue
 * packs these into work data and schedules a one-time request that waits for a network connection.
 * Later, doWork reads them back, builds a string parameter map and passes it to PanicAlertAPI,
 * which it fetches from Koin. A thrown error asks WorkManager to retry, while input with no
 * contact number ends the work as failed.
 */
package com.brasaren.core.SOS

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.brasaren.core.ext.workManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber

class PanicAlertWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {

    companion object {
        private const val BUNDLE_MOBILE_1 = "mobile_number_1"
        private const val BUNDLE_MOBILE_2 = "mobile_number_2"
        private const val BUNDLE_LAT = "lat"
        private const val BUNDLE_LNG = "lng"
        /**
         * These keys must match the ones doWork reads. lat and lng are stored as Double so that
         * getDouble can read them back.
         */
        fun enqueue(
            context: Context,
            mobileNumber1: String,
            mobileNumber2: String,
            lat: Double,
            lng: Double
        ) {
            val data = workDataOf(
                BUNDLE_MOBILE_1 to mobileNumber1,
                BUNDLE_MOBILE_2 to mobileNumber2,
                BUNDLE_LAT to lat,
                BUNDLE_LNG to lng,
            )
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // After Result.retry(), linear backoff waits 10 minutes times the attempt count, so
            // 10, then 20, then 30 minutes.
            val request = OneTimeWorkRequest.Builder(PanicAlertWorker::class.java)
                .setInputData(data)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                .build()

            context.workManager.enqueue(request)
        }
    }

    override suspend fun doWork(): Result = coroutineScope {
        val mobileNumber1 = inputData.getString(BUNDLE_MOBILE_1)
        val mobileNumber2 = inputData.getString(BUNDLE_MOBILE_2)
        val lat = inputData.getDouble(BUNDLE_LAT, 0.0)
        val lng = inputData.getDouble(BUNDLE_LNG, 0.0)

        // One non-empty number is enough; an empty first number with a set second one still sends.
        val hasAlertContacts = !mobileNumber1.isNullOrEmpty() || !mobileNumber2.isNullOrEmpty()

        // Missing coordinates read as 0.0. Only a known lat and lng pass; anything else fails
        // without retry.
        if (hasAlertContacts && lat != 0.0 && lng != 0.0) {

            try {
                // A null number is sent as "0", but an empty string passes through unchanged.
                val params = mapOf(
                    "action" to "panic",
                    "primary_no" to (mobileNumber1 ?: "0"),
                    "secondary_no" to (mobileNumber2 ?: "0"),
                    "lat" to lat.toString(),
                    "long" to lng.toString()
                )

                // Resolved from Koin on every run, inside the try.
                val panicAlertService = get<PanicAlertAPI>()

                val response = withContext(Dispatchers.IO) {
                    panicAlertService.sendPanicAlert(params)
                }

                // Reading the response body can also throw, and that is retried too.
                val strResponse = response.string()
                Timber.d("Panic alert sent: $strResponse")
                Result.success()
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Any Exception, including a failed Koin lookup or request, reruns the work after
                // the backoff delay.
                Result.retry()
            }

        } else Result.failure()

    }
}
