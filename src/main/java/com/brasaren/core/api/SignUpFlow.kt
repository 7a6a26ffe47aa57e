/*
 * Cold flow for sign-up: nothing reaches the server until collect, which subscribes to the source
 * with a fresh SignUpCollector bound to the caller's collector.
 */
package com.brasaren.core.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

/**
 * Maps each [ResponseBody] on [source] to parsed registration data via
 * [SignInRepository.handleRegistrationResponse].
 */
class SignUpFlow(
    private val source: Flow<ResponseBody>,
    private val repository: SignInRepository,
    private val queryData: Map<String, String>
) : Flow<Triple<Boolean, String, String>> {

    override suspend fun collect(collector: FlowCollector<Triple<Boolean, String, String>>) {
        // Exceptions from the request or from parsing propagate out of this call to whoever
        // collects.
        source.collect(SignUpCollector(collector, repository, queryData))
    }
}
