// Stand-in for Firebase JobDispatcher's JobService: a Service that runs each job it is started with until jobFinished.
package com.firebase.jobdispatcher

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class JobService : Service() {

    private class Running(override val tag: String, override val extras: Bundle?) : JobParameters

    private val running = mutableMapOf<String, Running>()
    private var lastStartId = 0

    /** Runs on the main thread; true means the job goes on until [jobFinished] is called. */
    abstract fun onStartJob(job: JobParameters?): Boolean

    /** The job was stopped before it finished (replaced by a newer job with its tag). */
    abstract fun onStopJob(job: JobParameters?): Boolean

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        val tag = intent?.getStringExtra(EXTRA_TAG)
        val current = tag?.let { running[it] }
        if (tag != null && (current == null || intent.getBooleanExtra(EXTRA_REPLACE, false))) {
            if (current != null) {
                running.remove(tag)
                onStopJob(current)
            }
            val job = Running(tag, intent.getBundleExtra(EXTRA_EXTRAS))
            running[tag] = job
            if (!onStartJob(job)) running.remove(tag)
        }
        if (running.isEmpty()) stopSelf(lastStartId)
        return START_NOT_STICKY
    }

    /**
     * Ends the job; the service stops once no job is left running. Nothing here reschedules, so
     * [needsReschedule] is not acted on.
     */
    fun jobFinished(job: JobParameters, needsReschedule: Boolean) {
        if (running[job.tag] !== job) return
        running.remove(job.tag)
        if (running.isEmpty()) stopSelf(lastStartId)
    }

    internal companion object {
        const val EXTRA_TAG = "com.firebase.jobdispatcher:tag"
        const val EXTRA_REPLACE = "com.firebase.jobdispatcher:replace"
        const val EXTRA_EXTRAS = "com.firebase.jobdispatcher:extras"
    }
}
