/*
 * Runs the dashboard's network requests and hands each result to the UI through LiveData. Every
 * public method follows the same pattern. It calls isProcessing(true), starts an Rx request on one
 * of three API instances and routes it through performOnBackOutOnMain with the shared scheduler.
 * It then calls isProcessing(false) on either outcome and writes the result, or null on error,
 * into that method's own LiveData. Each subscription is added to the composite disposable from
 * BaseViewModel, and no method depends on another having run first.
 */
package com.torvaza.deltacorepro.ui.dashboard.data

import androidx.lifecycle.MutableLiveData
import com.torvaza.deltacorepro.base.BaseViewModel
import com.torvaza.deltacorepro.base.addTo
import com.torvaza.deltacorepro.base.performOnBackOutOnMain
import com.torvaza.deltacorepro.schedulers.BaseSchedulerProvider
import com.torvaza.deltacorepro.schedulers.SchedulerProvider
import com.torvaza.deltacorepro.ui.dashboard.data.protectionplus.GetProtetionplusInstruction
import com.torvaza.deltacorepro.ui.dashboard.data.subscription.GetSubscriptionList
import com.torvaza.deltacorepro.ui.dashboard.data.uploadfile.ChatImageResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody

class ProtectionViewModel : BaseViewModel() {

    /**
     * One scheduler provider is shared by every request in this view model and handed to
     * performOnBackOutOnMain.
     */
    private val scheduler: BaseSchedulerProvider = SchedulerProvider()
    /**
     * Serves activateWithCode, sendImageFile, getProtectionPlus, sendToken and addProtectionPlus.
     */
    private val registerService = ProtectionAPI.getInstance()
    /**
     * Serves getSubscriptionList and uploadPhoto.
     */
    private val subscriptionService = NewSubscriptionAPI.getInstance()
    /**
     * Used only by getProtectionDetails.
     */
    private val authenticationService = AuthenticationAPI.getInstance()

    /**
     * Only its matching method writes each of these fields. On failure it is set to null even
     * though the type argument is non-null, so observers must treat null as the error signal.
     */
    val sendTokenResponse = MutableLiveData<ResponseBody>()
    val protectionPlusResponse = MutableLiveData<GetProtextionPlusDetails>()
    val addProtectionPlusResponse = MutableLiveData<AddProtectionResponse>()
    val activationCodeResponse = MutableLiveData<ResponseBody>()
    val uploadFileResponse = MutableLiveData<ChatImageResponse>()
    val sendImageResponse = MutableLiveData<ResponseBody>()
    val subscriptionResponse = MutableLiveData<GetSubscriptionList>()
    val protectionDetailsResponse = MutableLiveData<GetProtetionplusInstruction>()


    fun getProtectionDetails(retId: String) {

        isProcessing(true)
        val subscription = authenticationService.getProtectionDetails(retId)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    // Assigning value uses setValue, which LiveData allows only on the main
                    // thread, so this relies on performOnBackOutOnMain delivering results there.
                    protectionDetailsResponse.value = it
                }, { error ->
                    error.printStackTrace()
                    isProcessing(false)
                    // Clearing to null rather than keeping the previous value lets observers tell
                    // this failure apart from an earlier success.
                    protectionDetailsResponse.value = null
                })

        // The subscription is registered with the view model's composite disposable instead of
        // being held in a field.
        subscription.addTo(getCompositeDisposable())

    }


    /**
     * The email is forwarded unchanged, and the list arrives as one GetSubscriptionList object.
     */
    fun getSubscriptionList(emailId: String) {

        isProcessing(true)
        val subscription = subscriptionService.getSubscriptionList(emailId)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    subscriptionResponse.value = it
                }, { error ->
                    error.printStackTrace()
                    isProcessing(false)
                    subscriptionResponse.value = null
                })

        subscription.addTo(getCompositeDisposable())

    }

    fun activateWithCode(activationCodeRequest: ActivationCodeRequest) {

        isProcessing(true)
        // The action name is fixed here, whereas getProtectionPlus and addProtectionPlus take the
        // action from the caller.
        val subscription = registerService.activateWithActivationCode("unlock_featuresV2", activationCodeRequest)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    activationCodeResponse.value = it
                }, { error ->
                    error.printStackTrace()
                    isProcessing(false)
                    activationCodeResponse.value = null
                })

        subscription.addTo(getCompositeDisposable())

    }

    fun sendImageFile(sendImageRequest: SendImageRequest) {

        isProcessing(true)
        // This uses a fixed action name, and the whole request object is passed through unchanged.
        val subscription = registerService.sendImage("add_image" , sendImageRequest)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    sendImageResponse.value = it
                }, { error ->
                    error.printStackTrace()
                    isProcessing(false)
                    sendImageResponse.value = null
                })

        subscription.addTo(getCompositeDisposable())

    }

    /**
     * The file must already be packed as a multipart part, because this method only forwards it
     * with the user id.
     */
    fun uploadPhoto(userid: String, file: MultipartBody.Part) {

        isProcessing(true)
        val subscription = subscriptionService
                .uploadImage(userid, file)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    uploadFileResponse.value = it
                }, { error ->
                    isProcessing(false)
                    uploadFileResponse.value = null
                })

        subscription.addTo(getCompositeDisposable())

    }






    /**
     * The caller chooses the action, so this one method can send whichever action string it is
     * given with the email.
     */
    fun getProtectionPlus(action: String, emailId: String) {
        isProcessing(true)
        val subscription = registerService.getProtectionPlus(action, emailId)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    protectionPlusResponse.value = it
                }, { error ->
                    error.printStackTrace()
                    isProcessing(false)
                    protectionPlusResponse.value = null
                })

        subscription.addTo(getCompositeDisposable())
    }

    fun sendToken(userId: String, deviceType: String, token: String) {

        isProcessing(true)
        // The fixed action name is followed by the user id, device type and token, in the order
        // the service method takes them.
        val subscription = registerService.sendToken("addDevicedetails", userId, deviceType, token)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    sendTokenResponse.value = it
                }, { error ->
                    error.printStackTrace()
                    isProcessing(false)
                    sendTokenResponse.value = null
                })

        subscription.addTo(getCompositeDisposable())

    }

    /**
     * All five values stay strings, invoiceAmount included, and are forwarded in the same order to
     * activateProtectionPlus.
     */
    fun addProtectionPlus(action: String, emailId: String, activationCode: String, invoiceAmount: String, invoiceNo: String) {

        isProcessing(true)
        val subscription = registerService.activateProtectionPlus(action, emailId, activationCode, invoiceAmount, invoiceNo)
                .performOnBackOutOnMain(scheduler)
                .subscribe({ it ->
                    isProcessing(false)
                    addProtectionPlusResponse.value = it
                }, { error ->
                    error.printStackTrace()
                    isProcessing(false)
                    addProtectionPlusResponse.value = null
                })

        subscription.addTo(getCompositeDisposable())

    }
}
