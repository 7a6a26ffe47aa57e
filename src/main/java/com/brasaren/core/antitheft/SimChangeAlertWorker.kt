/*
 * Sends a SIM-change alert for up to two mobile numbers as a background job. enqueue packs the
 * numbers into input data and schedules one named job that needs a network connection, replacing
 * any pending one. doWork then reads the numbers back, posts each non-empty one as plain text to
 * SimChangeAPI and turns the outcome into a WorkManager result. A failed send leads to a retry
 * with linear five-minute backoff until the attempt count passes five.
 */
package com.brasaren.core.antitheft

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.brasaren.core.ext.workManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SimChangeAlertWorker(context: Context, param: WorkerParameters) : CoroutineWorker(context, param), KoinComponent {
  override suspend fun doWork(): Result = coroutineScope {
    val mobileNumber1 = inputData.getString(BUNDLE_MOBILE_NUMBER_1)
    val mobileNumber2 = inputData.getString(BUNDLE_MOBILE_NUMBER_2)
    // Both numbers missing fails at once, with no retry, because there is nothing to send.
    if (mobileNumber1.isNullOrEmpty() && mobileNumber2.isNullOrEmpty()) {
      Timber.e("No alert number found")
      return@coroutineScope Result.failure()
    }
    try {
      // Make a maximum of 5 retries
      if (runAttemptCount > 5) return@coroutineScope Result.failure()
      if (!mobileNumber1.isNullOrEmpty()) sendAlert(mobileNumber1)
      if (!mobileNumber2.isNullOrEmpty()) sendAlert(mobileNumber2)
      return@coroutineScope Result.success()
    } catch (ex: Exception) {
      Timber.d(ex)
      return@coroutineScope Result.retry()
    }
  }

  private suspend fun sendAlert(mobileNumber: String) {
    val body = RequestBody.create("text/plain".toMediaTypeOrNull(), mobileNumber)
    val response = withContext(Dispatchers.IO) {
      // SimChangeAPI is resolved from Koin on every call, and the request runs on the IO
      // dispatcher.
      get<SimChangeAPI>().sendSimChangeAlert(body)
    }
    // Reads the whole response body into a string only so it can be logged.
    val responseString = response.string()
    Timber.d(responseString)
  }

    companion object {
        private const val BUNDLE_MOBILE_NUMBER_1 = "mobile_number_1"
        private const val BUNDLE_MOBILE_NUMBER_2 = "mobile_number_2"
        private const val TAG_SIM_CHANGE = "sim_change_alert"

        fun enqueue(context: Context, mobileNumber1: String, mobileNumber2: String) {
            val data = workDataOf(
                BUNDLE_MOBILE_NUMBER_1 to mobileNumber1,
                BUNDLE_MOBILE_NUMBER_2 to mobileNumber2
            )
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequestBuilder<SimChangeAlertWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.MINUTES)
                .build()
            // REPLACE cancels any queued or running job under the same name, so only the latest
            // pair of numbers is alerted.
            context.workManager.enqueueUniqueWork(TAG_SIM_CHANGE, ExistingWorkPolicy.REPLACE, request)
        }
    }
}
