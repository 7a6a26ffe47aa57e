// Stand-in for Firebase JobDispatcher's RetryStrategy: the policy a job is scheduled with.
package com.firebase.jobdispatcher

class RetryStrategy private constructor() {
    companion object {
        @JvmField
        val DEFAULT_EXPONENTIAL = RetryStrategy()
    }
}
