package com.brasaren.core.antitheft

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface SimChangeAPI {

    /**
     * Posts the alert number as a plain-text body to register.php under the simchange action.
     */
    @POST("register.php?action=simchange")
    suspend fun sendSimChangeAlert(@Body body: RequestBody): ResponseBody
}
