/*
 * Forwards each sign-in reply body as a (success, message) pair, parsed by handleLoginResponse
 * together with the request map that supplies the stored password.
 */
package com.brasaren.core.api

import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class SignInCollector(
    private val downstream: FlowCollector<Pair<Boolean, String>>,
    private val repository: SignInRepository,
    private val queryData: Map<String, String>
) : FlowCollector<ResponseBody> {

    override suspend fun emit(value: ResponseBody) {
        downstream.emit(repository.handleLoginResponse(value, queryData))
    }
}
