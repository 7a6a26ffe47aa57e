package com.brasaren.core.SOS

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface PanicAlertAPI {

    /**
     * The params carry the action (panic) and the Endpoints.PanicAlert keys.
     */
    @GET("register.php/")
    suspend fun sendPanicAlert(@QueryMap params: Map<String, String>): ResponseBody
}
