// Stand-in for Firebase JobDispatcher's Job and its builder: the service to run, its tag and extras.
package com.firebase.jobdispatcher

import android.os.Bundle

class Job private constructor(
    val service: String,
    override val tag: String,
    override val extras: Bundle?,
    val retryStrategy: RetryStrategy,
    val replaceCurrent: Boolean
) : JobParameters {

    class Builder internal constructor() {
        private var service: String? = null
        private var tag: String? = null
        private var extras: Bundle? = null
        /**
         * Stored but read by nothing here, so failed jobs are never retried, unlike the library,
         * which reschedules them by this strategy.
         */
        private var retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL
        private var replaceCurrent = false

        fun setService(service: Class<out JobService>) = apply { this.service = service.name }

        fun setTag(tag: String) = apply { this.tag = tag }

        fun setExtras(extras: Bundle?) = apply { this.extras = extras }

        fun setRetryStrategy(retryStrategy: RetryStrategy) = apply { this.retryStrategy = retryStrategy }

        fun setReplaceCurrent(replaceCurrent: Boolean) = apply { this.replaceCurrent = replaceCurrent }

        fun build(): Job = Job(
            checkNotNull(service) { "A job needs a service" },
            checkNotNull(tag) { "A job needs a tag" },
            extras, retryStrategy, replaceCurrent
        )
    }
}
