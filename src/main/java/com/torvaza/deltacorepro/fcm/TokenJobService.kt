/*
 * JobService that uploads the FCM token held in the job extras to the backend, together with the
 * session user id and the "Android" platform name. schedule() packs the token into a Bundle and
 * queues a job under a fixed tag with exponential retry. If a job under that tag is still pending,
 * it is replaced. onStartJob subscribes to the upload and returns true, leaving the job open until
 * the response or error handler calls jobFinished.
 */
package com.torvaza.deltacorepro.fcm

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.RetryStrategy
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.base.addTo
import com.torvaza.deltacorepro.base.performOnBackOutOnMain
import com.torvaza.deltacorepro.schedulers.SchedulerProvider
import com.torvaza.deltacorepro.ui.dashboard.data.ProtectionAPI
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import java.util.Locale

class TokenJobService : JobService() {

    private val disposable = CompositeDisposable()
    private val scheduler = SchedulerProvider()

    /**
     * Returns false, meaning no work is pending, when the job, its extras or the token is missing.
     * Returning true tells the dispatcher that work continues asynchronously.
     */
    override fun onStartJob(job: JobParameters?): Boolean {
        return when {
            job == null -> false
            job.extras == null -> false
            job.extras?.getString(EXTRA_KEY_TOKEN) == null -> false
            else -> {
                // Sent as DashboardActivity sends it; the handlers end the job.
                ProtectionAPI.getInstance()
                    .sendToken("addDevicedetails", SessionManager.getUserId(this), "Android", job.extras?.getString(EXTRA_KEY_TOKEN))
                    .performOnBackOutOnMain(scheduler)
                    .subscribe({ handleResponse(job, it!!) }, { handleError(job, it) })
                    .addTo(disposable)
                true
            }
        }
    }

    /**
     * Returning true asks the dispatcher to retry a job that was stopped before it finished.
     */
    override fun onStopJob(job: JobParameters?): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any in-flight upload so its callbacks do not run after the service is
        // destroyed.
        disposable.clear()
    }

    /**
     * If the manufacturer is "Acme": with model "acme X1" the result is "Acme X1", and with model
     * "Z9" it is "Acme Z9". The prefix test ignores case.
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) {
            return capitalize(model)
        } else {
            return capitalize(manufacturer) + " " + model
        }
    }

    private fun capitalize(text: String?): String {
        // Null or empty input gives "". Only the first character is changed, so "acme" becomes
        // "Acme" and "ACME" stays as it is.
        if (text == null || text.isEmpty()) return ""

        val first = text[0]
        return if (Character.isUpperCase(first)) {
            text
        } else {
            first.uppercaseChar().toString() + text.substring(1)
        }
    }

    private fun handleResponse(params: JobParameters, responseBody: ResponseBody) {
        // false means the job is not rescheduled. Clearing afterwards drops the finished
        // subscription.
        jobFinished(params, false)
        disposable.clear()
    }

    private fun handleError(params: JobParameters, error: Throwable) {
        // An error also reports no reschedule, so the job ends the same way as on success.
        jobFinished(params, false)
    }

    companion object {

        const val EXTRA_KEY_TOKEN = "com.brasaren.language:EXTRA_KEY_TOKEN"

        fun schedule(ctx: Context, token: String) {
            // Creates a new dispatcher backed by Google Play services on each call.
            FirebaseJobDispatcher(GooglePlayDriver(ctx))
                .apply { schedule(create(token, this)) }
        }

        private fun create(token: String, dispatcher: FirebaseJobDispatcher): Job {
            val bundle = Bundle().apply { putString(EXTRA_KEY_TOKEN, token) }
            return dispatcher.newJobBuilder().apply {
                setService(TokenJobService::class.java)
                setTag("token-job-tag")
                setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                // Together with the fixed tag, a newer token replaces a pending job that still
                // carries an older one.
                setReplaceCurrent(true)
                setExtras(bundle)
            }.build()
        }
    }
}
