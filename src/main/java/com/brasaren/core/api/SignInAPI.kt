/*
 * Retrofit GET to register.php/ that sends each map entry as a query parameter and returns the raw
 * body.
 */
package com.brasaren.core.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface SignInAPI {

    @GET("register.php/")
    suspend fun register(
        @QueryMap queryData: Map<String, String>
    ): ResponseBody
}
