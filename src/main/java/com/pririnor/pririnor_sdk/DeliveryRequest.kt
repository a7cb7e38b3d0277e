/*
 * Wraps one delivery call to the repository, fixing key and id at construction so that invoke
 * needs no arguments.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult

internal class DeliveryRequest(
    private val pririNor: PririNor,
    private val key: String,
    private val id: String
) {

    suspend operator fun invoke(): NetworkResult<Unit> {
        with(pririNor) {
            return messageRepository.delivery(key, id)
        }
    }
}
