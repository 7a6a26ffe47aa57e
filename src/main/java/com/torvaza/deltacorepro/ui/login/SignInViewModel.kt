/*
 * Turns four account requests (sign-up, sign-in, password retrieval and promo detail update) into
 * LiveData that a screen can observe, each pushed through the same pipeline. A caller passes a
 * parameter map to a request method, which stores it in a private MutableLiveData. The matching
 * public response LiveData uses switchMap to start a new repository flow for that map. The flow's
 * results are wrapped in Outcome values: a loading flag, then a success or a failure. The four
 * sections share no state; each keeps its own parameter holder and its own response.
 */
package com.torvaza.deltacorepro.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.brasaren.core.api.SignInDataSource
import com.brasaren.core.support.Outcome
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

class SignInViewModel(private val signInRepo: SignInDataSource) : ViewModel() {



    // Registration START ----->

    private val _registrationData = MutableLiveData<Map<String, String>>()
    /**
     * switchMap swaps in a new flow-backed LiveData each time the parameter map changes and stops
     * observing the previous one. The flow is collected only while this LiveData has an active
     * observer, so a request sent with no observer runs once one attaches.
     */
    val registrationResponse: LiveData<Outcome<Triple<Boolean, String, String>>> = _registrationData.switchMap {
        signInRepo.signUp(it)
            .map { response ->
                Outcome.success(response)
            }
            .onStart {
                // A successful call emits loading(true), then success(response), then
                // loading(false) from onCompletion.
                emit(Outcome.loading(true))
            }.onCompletion {
                emit(Outcome.loading(false))
            }.catch { error: Throwable ->
                Timber.e(error)
                // catch handles only errors raised upstream, including the onStart, map and
                // onCompletion steps. It logs the error, clears the loading flag and emits the
                // failure last.
                emit(Outcome.loading(false))
                emit(Outcome.failure(error))
            }.asLiveData(context = viewModelScope.coroutineContext)
    }

    /**
     * setValue must run on the main thread. Each call, even with an equal map, builds a new flow,
     * so the request runs again.
     */
    fun signUp(queryData: Map<String, String>) {
        _registrationData.value = queryData
    }

    // <----- Registration END


    // Login START ----->

    private val _loginParams = MutableLiveData<Map<String, String>>()
    /**
     * Uses the registration pipeline, but the success value is a Pair rather than a Triple.
     */
    val loginResponse: LiveData<Outcome<Pair<Boolean, String>>> = _loginParams.switchMap {
        signInRepo.signIn(it)
            .map { response ->
                Outcome.success(response)
            }
            .onStart {
                emit(Outcome.loading(true))
            }.onCompletion {
                emit(Outcome.loading(false))
            }.catch { error: Throwable ->
                Timber.e(error)
                emit(Outcome.loading(false))
                emit(Outcome.failure(error))
            }.asLiveData(context = viewModelScope.coroutineContext)
    }

    /**
     * Starts a sign-in by changing the map that loginResponse switches on.
     */
    fun login(params: Map<String, String>) {
        _loginParams.value = params
    }

    // <----- Login END



    // Retrieve password START ----->

    private val _retrievePwdParams = MutableLiveData<Map<String, String>>()
    /**
     * Follows the same loading, success and failure order, using the retrievePassword flow.
     */
    val retrievePwdResponse: LiveData<Outcome<Pair<Boolean, String>>> = _retrievePwdParams.switchMap {
        signInRepo.retrievePassword(it)
            .map { response ->
                Outcome.success(response)
            }
            .onStart {
                emit(Outcome.loading(true))
            }.onCompletion {
                emit(Outcome.loading(false))
            }.catch { error: Throwable ->
                Timber.e(error)
                emit(Outcome.loading(false))
                emit(Outcome.failure(error))
            }.asLiveData(context = viewModelScope.coroutineContext)
    }

    fun retrievePassword(params: Map<String, String>) {
        _retrievePwdParams.value = params
    }
    // <----- Retrieve password END






    // PromoCode detail START ----->

    private val _promoDetailParams = MutableLiveData<Map<String, String>>()
    /**
     * Follows the same emission order, using the updatePromoDetail flow.
     */
    val updatePromoDetailResponse: LiveData<Outcome<Pair<Boolean, String>>> = _promoDetailParams.switchMap {
        signInRepo.updatePromoDetail(it)
            .map { response ->
                Outcome.success(response)
            }
            .onStart {
                emit(Outcome.loading(true))
            }.onCompletion {
                emit(Outcome.loading(false))
            }.catch { error: Throwable ->
                Timber.e(error)
                emit(Outcome.loading(false))
                emit(Outcome.failure(error))
            }.asLiveData(context = viewModelScope.coroutineContext)
    }

    /**
     * The result arrives through updatePromoDetailResponse, not as a return value.
     */
    fun updatePromoDetail(params: Map<String, String>) {
        _promoDetailParams.value = params
    }
    // <----- PromoCode detail END



}
