/*
 * Sends the profile-update and password-reset requests through AuthenticationAPI, running them off
 * the main thread and posting each outcome to a LiveData field that the UI observes. Each call
 * sets isProcessing to true before it subscribes and back to false in both the success and error
 * branches.
 */
package com.torvaza.deltacorepro.ui.dashboard.data

import androidx.lifecycle.MutableLiveData

import com.torvaza.deltacorepro.base.BaseViewModel
import com.torvaza.deltacorepro.base.addTo
import com.torvaza.deltacorepro.base.performOnBackOutOnMain
import com.torvaza.deltacorepro.schedulers.BaseSchedulerProvider
import com.torvaza.deltacorepro.schedulers.SchedulerProvider

import okhttp3.ResponseBody

/**
 * Each call reports through its own LiveData and keeps its subscription in compositeDisposable.
 */
class AuthenticattionViewModel : BaseViewModel() {
    private val scheduler: BaseSchedulerProvider = SchedulerProvider()
    /**
     * Obtained from the companion NetworkService, so the view model never builds a Retrofit client
     * itself.
     */
    private val authenticationService = AuthenticationAPI.getInstance()

    val updateUserProfileResponse = MutableLiveData<ResponseBody>()
    fun updateUserProfile(updateDataRequest: UpdateDataRequest) {
        // Set before subscribing so observers show the busy state before any response can arrive.
        isProcessing(true)

        authenticationService.updateUserProfile(updateDataRequest)
            .performOnBackOutOnMain(scheduler)
            .subscribe({
                isProcessing(false)
                // LiveData.value must be set on the main thread, so this relies on
                // performOnBackOutOnMain delivering results there.
                updateUserProfileResponse.value = it
            }, {
                it.printStackTrace()
                isProcessing(false)
                // A failed call posts null, so observers must treat a null body as an error rather
                // than an empty reply.
                updateUserProfileResponse.value = null
            }).addTo(getCompositeDisposable())
    }

    val resetPasswordResponse = MutableLiveData<ResponseBody>()
    fun resetPassword(resetPasswordRequest: ResetPasswordRequest) {
        isProcessing(true)

        authenticationService.resetPassword(resetPasswordRequest)
            .performOnBackOutOnMain(scheduler)
            .subscribe({
                isProcessing(false)
                resetPasswordResponse.value = it
            }, {
                it.printStackTrace()
                isProcessing(false)
                // Same failure rule as the profile update: null signals that the reset request
                // failed.
                resetPasswordResponse.value = null
            }).addTo(getCompositeDisposable())
    }
}
