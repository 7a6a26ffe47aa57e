/*
 * Each operation takes a string map and returns a Flow; signUp emits a Boolean with two Strings,
 * and the other three emit a Boolean with one String.
 */
package com.brasaren.core.api

import kotlinx.coroutines.flow.Flow

interface SignInDataSource {
    fun signUp(
        queryData: Map<String, String>
    ): Flow<Triple<Boolean, String, String>>

    fun signIn(
        params: Map<String, String>
    ): Flow<Pair<Boolean, String>>

    fun retrievePassword(
        params: Map<String, String>
    ): Flow<Pair<Boolean, String>>

    fun updatePromoDetail(
        params: Map<String, String>
    ): Flow<Pair<Boolean, String>>
}
