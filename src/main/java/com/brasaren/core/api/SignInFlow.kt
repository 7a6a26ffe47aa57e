/*
 * Cold mapping flow for sign-in: collect subscribes to the request flow, so the request runs only
 * then, and each body passes through a SignInCollector.
 */
package com.brasaren.core.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class SignInFlow(
    private val source: Flow<ResponseBody>,
    private val repository: SignInRepository,
    private val queryData: Map<String, String>
) : Flow<Pair<Boolean, String>> {

    override suspend fun collect(collector: FlowCollector<Pair<Boolean, String>>) {
        source.collect(SignInCollector(collector, repository, queryData))
    }
}
