/*
 * Same mapping as the retrieve-password collector, for the promo-detail reply: parse status and
 * msg with handleResponse, then emit the pair.
 */
package com.brasaren.core.api

import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class UpdatePromoDetailCollector(
    private val downstream: FlowCollector<Pair<Boolean, String>>,
    private val repository: SignInRepository
) : FlowCollector<ResponseBody> {

    override suspend fun emit(value: ResponseBody) {
        downstream.emit(repository.handleResponse(value))
    }
}
