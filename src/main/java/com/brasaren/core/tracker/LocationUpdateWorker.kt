/*
 * Queues a one-shot job carrying the asking number, the account email and the coordinates, and
 * later posts them as query parameters to the register endpoint through the SignInAPI resolved
 * from Koin. enqueue packs the input data and the network constraint. doWork reads them back,
 * gives up on missing identifiers or after too many runs, and otherwise asks WorkManager to retry
 * after any exception.
 */
package com.brasaren.core.tracker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.brasaren.core.api.Endpoints
import com.brasaren.core.api.SignInAPI
import com.brasaren.core.ext.workManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber

/**
 * Sends the device's position to the server (action track) for the number that asked for it by
 * SMS, on behalf of the signed-in account.
 */
class LocationUpdateWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {

    companion object {
        private const val BUNDLE_SEND_TO = "send_to"
        private const val BUNDLE_EMAIL = "email"
        private const val BUNDLE_LAT = "lat"
        private const val BUNDLE_LNG = "lng"

        /**
         * The job waits for a connected network, and each retry waits linearly longer: 5, then 10,
         * then 15 minutes, and so on.
         */
        fun enqueue(context: Context, sendTo: String, email: String, lat: Double, lng: Double) {
            val data = workDataOf(
                BUNDLE_SEND_TO to sendTo,
                BUNDLE_EMAIL to email,
                BUNDLE_LAT to lat,
                BUNDLE_LNG to lng
            )
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequestBuilder<LocationUpdateWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                .build()
            context.workManager.enqueue(request)
        }
    }

    override suspend fun doWork(): Result {
        val sendTo = inputData.getString(BUNDLE_SEND_TO)
        val email = inputData.getString(BUNDLE_EMAIL)
        // Without the asking number or a signed-in account there is nothing a retry could fix.
        if (sendTo.isNullOrEmpty() || email.isNullOrEmpty()) return Result.failure()
        // Make a maximum of 5 retries
        if (runAttemptCount > 5) return Result.failure()
        // runAttemptCount starts at 0, so runs 0 through 5 reach this point. That makes at most
        // six requests: the first one and five retries.
        return try {
            // Coordinates are sent as Double text, so 12.5 becomes "12.5", and a missing value is
            // sent as 0.0.
            val params = mapOf(
                Endpoints.ACTION to Endpoints.ACTION_TRACKER,
                Endpoints.Tracker.EMAIL_ID to email,
                Endpoints.Tracker.PRIMARY_NO to sendTo,
                Endpoints.Tracker.LAT to inputData.getDouble(BUNDLE_LAT, 0.0).toString(),
                Endpoints.Tracker.LNG to inputData.getDouble(BUNDLE_LNG, 0.0).toString()
            )
            // get resolves SignInAPI from Koin at call time, and the request itself runs on the IO
            // dispatcher.
            val response = withContext(Dispatchers.IO) { get<SignInAPI>().register(params) }
            Timber.d("Location sent: ${response.string()}")
            Result.success()
        } catch (ex: Exception) {
            Timber.d(ex)
            // Any exception leads to a retry, including the HttpException Retrofit throws for a
            // non-2xx reply.
            Result.retry()
        }
    }
}
