/*
 * Saves only the messages list of one MessagesDto through the repository; MessagesDtoHandler
 * handles the operator field.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.models.MessagesDto

internal class StoreMessagesJob(
    private val pririNor: PririNor,
    private val messagesDto: MessagesDto
) {

    suspend operator fun invoke() {
        pririNor.messageRepository.createOrUpdateMessages(messagesDto.messages)
    }
}
