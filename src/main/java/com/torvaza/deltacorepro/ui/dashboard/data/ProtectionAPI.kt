/*
 * Declares Retrofit calls that all go to the same register.php path, where the action query value
 * selects the server operation: activating protection, reading its details, sending an image,
 * activating with a code, or registering a device token. Responses come back as RxJava
 * Observables, and the companion NetworkService supplies the base URL.
 */
package com.torvaza.deltacorepro.ui.dashboard.data

import com.torvaza.deltacorepro.utils.NetworkService

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ProtectionAPI {
    /**
     * This POST sends every value as a query parameter and carries no request body.
     */
    @POST("register.php")
    fun activateProtectionPlus(
        @Query("action") action: String?, @Query("emailid") emailid: String?,
        @Query("activecode") activecode: String?,
        @Query("w_invamt") w_invamt: String?,
        @Query("w_invno") invno: String?
    ): Observable<AddProtectionResponse?>

    @GET("register.php")
    fun getProtectionPlus(
        @Query("action") action: String?,
        @Query("emailid") emailid: String?
    ): Observable<GetProtextionPlusDetails?>

    @PUT("register.php")
    fun sendImage(
        @Query("action") action: String?,
        @Body sendImageRequest: SendImageRequest?
    ): Observable<ResponseBody?>

    @PUT("register.php")
    fun activateWithActivationCode(
        @Query("action") action: String?,
        @Body activationCodeRequest: ActivationCodeRequest?
    ): Observable<ResponseBody?>

    /**
     * The device token is sent through a GET with the user ID and device type in the query string.
     */
    @GET("register.php")
    fun sendToken(
        @Query("action") action: String?,
        @Query("userid") userid: String?,
        @Query("device_type") device_type: String?,
        @Query("device_token") device_token: String?
    ): Observable<ResponseBody?>

    companion object : NetworkService<ProtectionAPI>("https://protection-api.example/meprotectwebsrvc/",ProtectionAPI::class.java)

}
