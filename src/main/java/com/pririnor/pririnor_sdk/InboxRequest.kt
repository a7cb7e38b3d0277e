/*
 * Binds a client key and a stored MessageDb, then on invoke hands both to the repository's
 * inboxMessage and returns the resulting NetworkResult without inspecting it.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.datasource.network.models.InboxResultDto
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult

internal class InboxRequest(
    private val pririNor: PririNor,
    private val clientKey: String,
    private val messageDb: MessageDb
) {

    suspend operator fun invoke(): NetworkResult<InboxResultDto> {
        with(pririNor) {
            return messageRepository.inboxMessage(clientKey, messageDb)
        }
    }
}
