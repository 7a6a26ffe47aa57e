/*
 * Declares Retrofit endpoints for reading protection settings by a code, resetting a password and
 * updating a user profile, each returned as an RxJava Observable. The companion object extends
 * NetworkService with the base URL and this interface's class, and callers obtain the service
 * through it, as the view model does with getInstance().
 */
package com.torvaza.deltacorepro.ui.dashboard.data

import com.torvaza.deltacorepro.ui.dashboard.data.protectionplus.GetProtetionplusInstruction
import com.torvaza.deltacorepro.utils.NetworkService

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface AuthenticationAPI {

    /**
     * ret_id is placed into the URL path; Retrofit rejects a null path value when the call is
     * built.
     */
    @GET("mobile_protection/MobileProtectionAPI/MobileProtectionSettingDetailsByRetCode/{ret_id}")
    fun getProtectionDetails(
        @Path("ret_id") ret_id: String?
    ): Observable<GetProtetionplusInstruction>

    @PUT("deltacore_services/DeltaCoreAPI/ResetPassword")
    fun resetPassword(@Body resetPasswordRequest: ResetPasswordRequest): Observable<ResponseBody>

    @PUT("deltacore_services/DeltaCoreAPI/UpdateUserProfile")
    fun updateUserProfile(@Body updateDataRequest: UpdateDataRequest): Observable<ResponseBody>

    companion object :
        NetworkService<AuthenticationAPI>("https://auth-api.example/flaskapp/", AuthenticationAPI::class.java)
}
