/*
 * Declares Retrofit endpoints for fetching the subscription details of an email address and
 * uploading a file for a user ID, each returned as an RxJava Observable. The companion object ties
 * the interface to its base URL through NetworkService.
 */
package com.torvaza.deltacorepro.ui.dashboard.data

import com.torvaza.deltacorepro.ui.dashboard.data.subscription.GetSubscriptionList
import com.torvaza.deltacorepro.ui.dashboard.data.uploadfile.ChatImageResponse
import com.torvaza.deltacorepro.utils.NetworkService

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface NewSubscriptionAPI {
    @GET("meprotect_mail/CommunicationAPI/Subscriptiondtls/{email}")
    fun getSubscriptionList(
        @Path("email") email:String?
    ): Observable<GetSubscriptionList>



    @Multipart
    @POST("aws_portal/awsResourceController/uploadToS3Bucket/{userId}")
    fun uploadImage(
        @Path("userId") userId: String?,
        @Part file: MultipartBody.Part
    ): Observable<ChatImageResponse>

    companion object :
        NetworkService<NewSubscriptionAPI>("https://subscription-api.example/", NewSubscriptionAPI::class.java)

}
