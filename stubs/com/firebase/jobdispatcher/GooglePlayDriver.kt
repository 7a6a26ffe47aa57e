// Stand-in for Firebase JobDispatcher's GooglePlayDriver: runs jobs on this device by starting their JobService.
package com.firebase.jobdispatcher

import android.content.Context
import android.content.Intent

class GooglePlayDriver(context: Context) {

    private val context: Context = context.applicationContext ?: context

    /** Hands the job to its service now, as the scheduler does when the job's time has come. */
    internal fun schedule(job: Job) {
        context.startService(
            Intent(ACTION_EXECUTE).setClassName(context, job.service)
                .putExtra(JobService.EXTRA_TAG, job.tag)
                .putExtra(JobService.EXTRA_REPLACE, job.replaceCurrent)
                .putExtra(JobService.EXTRA_EXTRAS, job.extras)
        )
    }

    private companion object {
        /** The action a JobService declares in the manifest. */
        const val ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE"
    }
}
