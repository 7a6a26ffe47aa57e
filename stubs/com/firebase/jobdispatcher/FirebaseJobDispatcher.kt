// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and schedules them through its driver.
package com.firebase.jobdispatcher

class FirebaseJobDispatcher(private val driver: GooglePlayDriver) {

    fun newJobBuilder(): Job.Builder = Job.Builder()

    fun schedule(job: Job) = driver.schedule(job)
}
