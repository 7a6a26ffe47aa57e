package com.torvaza.deltacorepro.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * Use this for custom implementation on your view models
 */
open class BaseViewModel : ViewModel() {

    /*
     * Use this to determine if your view model is going to observe or have subscription to any objects
     */
    private val compositeDisposable = CompositeDisposable()

    /*
     * Use this observable if you have loading screen to be showed on your activity or fragment
     */
    val dataLoading = MutableLiveData<Boolean>()

    /*
     * Use this observable if you have message to show on your activity or fragment
     */
    val dataMessage = MutableLiveData<Int>()

    /**
     * clear() disposes every subscription added through getCompositeDisposable() when the view
     * model goes away.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    protected fun getCompositeDisposable() = compositeDisposable

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    protected fun isProcessing(isLoading: Boolean){
        dataLoading.value = isLoading
    }

    protected fun setMessage(messageResId: Int){
        dataMessage.value = messageResId
    }
}
