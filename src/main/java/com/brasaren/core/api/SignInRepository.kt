/*
 * Turns SignInAPI calls into cold flows and parses their JSON replies. Each public method wraps
 * one apiService.register call in a flow builder and hands it to a Flow class whose collector
 * calls back into one of the handle methods here. Nothing is sent until the returned flow is
 * collected, and each new collection sends the request again. The handlers treat status 1 as
 * success, and on sign-up or sign-in success they save the profile through SessionManager.
 */
package com.brasaren.core.api

import android.app.Application
import com.brasaren.core.util.SessionManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.ResponseBody
import org.json.JSONObject

class SignInRepository(
    private val application: Application,
    private val apiService: SignInAPI
) : SignInDataSource {

    /**
     * Sign-up is a one-shot request, so we wrap the raw [ResponseBody] in a
     * flow via [flow], then map it with [SignUpFlow].
     */
    override fun signUp(queryData: Map<String, String>): Flow<Triple<Boolean, String, String>> {
        // The flow is cold: register runs only inside collect, on the collector's coroutine, and
        // runs again for every new collection.
        val source = flow { emit(apiService.register(queryData)) }
        // Passing this lets the collector reach the internal handler, and queryData goes along so
        // the typed password can be saved.
        return SignUpFlow(source, this, queryData)
    }

    /**
     * Parses a registration response [body], saves the session on success,
     * and returns a `(isSuccess, message, expiryDate)` triple.
     */
    internal fun handleRegistrationResponse(
        body: ResponseBody,
        queryData: Map<String, String>
    ): Triple<Boolean, String, String> {
        // string() consumes the whole body, so this handler must be its only reader; text that is
        // not a JSON object makes JSONObject throw, and that exception leaves collect.
        val response = JSONObject(body.string())

        // Every key is optional here: a reply without status gets -1 and counts as failure, so
        // {"msg":"taken"} yields (false, "taken", "").
        val status = if (response.has("status")) response.getInt("status") else -1
        val message = if (response.has("msg")) response.optString("msg") else ""
        val expDate = if (response.has("exp_date")) response.optString("exp_date") else ""
        val success = status == 1

        if (success) {
            val uname = response.optString("u_name")
            val uemail = response.optString("u_email_id")
            val uimei = response.optString("u_imei")
            val udevice = response.optString("u_device")
            val umobile = response.optString("u_mobile")
            val uID = response.optString("u_id")
            val activation = response.optString("activecode")
            val regDate = response.optString("registration_date")
            val anniversary = response.optString("u_aniversary")
            val dob = response.optString("u_date_of_birth")
            val agency = response.optString("u_ret_code")
            val validStart = response.optString("validity_start")
            val validEnd = response.optString("validity_end")

            // The password comes from the request map, not the reply, and falls back to empty; the
            // image URL slot gets an empty string.
            SessionManager.createProfile(
                application, uname, queryData["password"] ?: "", umobile, uemail,
                udevice, uimei, "",
                uID, activation, regDate, anniversary, dob,
                agency, validStart, validEnd
            )
        }

        return Triple(success, message, expDate)
    }

    /** Sign-in uses the same register endpoint; see [handleLoginResponse]. */
    override fun signIn(params: Map<String, String>): Flow<Pair<Boolean, String>> {
        val source = flow { emit(apiService.register(params)) }
        return SignInFlow(source, this, params)
    }

    /**
     * Parses a sign-in/login response [body], saves the session on success,
     * and returns a `(isSuccess, message)` pair.
     */
    internal fun handleLoginResponse(
        body: ResponseBody,
        queryData: Map<String, String>
    ): Pair<Boolean, String> {
        val response = JSONObject(body.string())

        // Unlike registration, getInt throws when status is missing or not numeric, so such a
        // reply fails the whole collection instead of returning false.
        val status = response.getInt("status")
        val message = response.optString("msg")
        val success = status == 1

        if (success) {
            val uname = response.optString("u_name")
            val uemail = response.optString("u_email_id")
            val uimei = response.optString("u_imei")
            val udevice = response.optString("u_device")
            val umobile = response.optString("u_mobile")
            val flag = response.optString("flag")
            val uID = response.optString("u_id")
            val activation = response.optString("u_activation_code")
            val regDate = response.optString("registration_date")
            val anniversary = response.optString("u_aniversary")
            val dob = response.optString("u_date_of_birth")
            val agency = response.optString("u_ret_code")
            val validStart = response.optString("validity_start")
            val validEnd = response.optString("validity_end")
            val imageUrl = response.optString("image_url")

            // Same profile save as registration, but with the reply's image_url and an added flag
            // argument.
            SessionManager.createProfile(
                application, uname, queryData["password"] ?: "", umobile, uemail, udevice, uimei, imageUrl,
                uID, activation, regDate, anniversary, dob, agency, validStart,
                validEnd, flag
            )
        }

        return Pair(success, message)
    }

    override fun retrievePassword(params: Map<String, String>): Flow<Pair<Boolean, String>> {
        // Also sends params to register; only status and msg are read from the reply, through
        // handleResponse.
        val source = flow { emit(apiService.register(params)) }
        return RetrievePasswordFlow(source, this)
    }

    override fun updatePromoDetail(params: Map<String, String>): Flow<Pair<Boolean, String>> {
        val source = flow { emit(apiService.register(params)) }
        return UpdatePromoDetailFlow(source, this)
    }

    /** Shared handling for the status/message-only responses (retrieve password, promo detail). */
    internal fun handleResponse(response: ResponseBody): Pair<Boolean, String> {
        val jsonObject = JSONObject(response.string())
        val status = jsonObject.getInt("status")
        val message = jsonObject.optString("msg")
        // Only status 1 is success, so {"status":0,"msg":"no user"} gives (false, "no user"); a
        // missing msg gives an empty message.
        return Pair(status == 1, message)
    }
}
