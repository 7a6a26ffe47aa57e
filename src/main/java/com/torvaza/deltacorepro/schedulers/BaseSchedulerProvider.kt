/*
 * Declares which RxJava schedulers callers can request: computation, I/O and UI.
 */
package com.torvaza.deltacorepro.schedulers

import io.reactivex.Scheduler

interface BaseSchedulerProvider {
    fun computation(): Scheduler
    fun io(): Scheduler
    fun ui(): Scheduler
}
