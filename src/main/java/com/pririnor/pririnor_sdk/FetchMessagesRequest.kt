/*
 * Holds a key and two Instants, last and first, and on invoke passes them in that order to the
 * repository's fetchMessages, returning its NetworkResult as is.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.models.MessagesDto
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult
import kotlinx.datetime.Instant

internal class FetchMessagesRequest(
    private val pririNor: PririNor,
    private val key: String,
    private val last: Instant,
    private val first: Instant
) {

    suspend operator fun invoke(): NetworkResult<MessagesDto> {
        with(pririNor) {
            return messageRepository.fetchMessages(key, last, first)
        }
    }
}
