/*
 * Base ViewModel that gives subclasses one shared CompositeDisposable for their Rx subscriptions,
 * cleared in onCleared, plus LiveData for a loading flag and a string-resource message.
 */
package com.torvaza.deltacorepro.base

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

open class RxViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    val dataLoading = MutableLiveData<Boolean>()
    val dataMessage = MutableLiveData<Int>()

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    protected fun getCompositeDisposable() = compositeDisposable

    /**
     * Both setters call setValue, so they must run on the main thread.
     */
    protected fun isProcessing(isLoading: Boolean) = dataLoading.setValue(isLoading)

    protected fun setMessage(@StringRes messageResId: Int) = dataMessage.setValue(messageResId)

}
