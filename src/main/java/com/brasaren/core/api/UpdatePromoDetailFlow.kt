/*
 * Collecting this flow collects the promo-detail request flow through an
 * UpdatePromoDetailCollector, so each reply body arrives downstream as (success, message).
 */
package com.brasaren.core.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class UpdatePromoDetailFlow(
    private val source: Flow<ResponseBody>,
    private val repository: SignInRepository
) : Flow<Pair<Boolean, String>> {

    override suspend fun collect(collector: FlowCollector<Pair<Boolean, String>>) {
        source.collect(UpdatePromoDetailCollector(collector, repository))
    }
}
