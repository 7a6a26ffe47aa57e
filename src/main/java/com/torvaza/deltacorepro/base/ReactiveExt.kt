/*
 * Extensions that run Rx work on a scheduler provider's io scheduler, with or without delivering
 * results on its ui scheduler. Others add a disposable to a composite and re-register a LiveData
 * observer.
 */
package com.torvaza.deltacorepro.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.torvaza.deltacorepro.schedulers.BaseSchedulerProvider
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * subscribeOn only moves where the work runs, and without observeOn the callbacks also stay on io,
 * so code that touches views needs the OutOnMain variant.
 */
fun Completable.performOnBack(scheduler: BaseSchedulerProvider): Completable
        = this.subscribeOn(scheduler.io())

fun Completable.performOnBackOutOnMain(scheduler: BaseSchedulerProvider): Completable
        = this.subscribeOn(scheduler.io()).observeOn(scheduler.ui())

/**
 * Lets a chain end with .addTo(getCompositeDisposable()), so BaseViewModel clears it in onCleared.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

fun <T> Flowable<T>.performOnBack(scheduler: BaseSchedulerProvider): Flowable<T>
        = this.subscribeOn(scheduler.io())

fun <T> Flowable<T>.performOnBackOutOnMain(scheduler: BaseSchedulerProvider): Flowable<T>
        = this.subscribeOn(scheduler.io()).observeOn(scheduler.ui())

fun <T> Observable<T>.performOnBack(scheduler: BaseSchedulerProvider): Observable<T>
        = this.subscribeOn(scheduler.io())

fun <T> Observable<T>.performOnBackOutOnMain(scheduler: BaseSchedulerProvider): Observable<T>
        = this.subscribeOn(scheduler.io()).observeOn(scheduler.ui())

/**
 * Single has only the combined io-then-ui variant here.
 */
fun <T> Single<T>.performOnBackOutOnMain(scheduler: BaseSchedulerProvider): Single<T>
        = this.subscribeOn(scheduler.io()).observeOn(scheduler.ui())

fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: Observer<T>) {
    // Removing first drops any earlier registration of this observer before it is bound to the
    // given owner.
    removeObserver(observer)
    observe(owner, observer)
}
