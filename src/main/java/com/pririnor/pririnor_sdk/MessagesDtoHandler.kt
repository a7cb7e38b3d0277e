/*
 * Publishes the operator mapped with the current settings, or null when absent, then starts
 * storing the messages without waiting.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.models.MessagesDto
import com.pririnor.pririnor_sdk.domain.mappers.toDomain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MessagesDtoHandler(private val pririNor: PririNor) {

    suspend operator fun invoke(messagesDto: MessagesDto) {
        pririNor._operator.emit(messagesDto.operator?.toDomain(pririNor.settings))
        // The store job runs in a new scope, so invoke can return before saving finishes, and its
        // failures do not reach the caller.
        CoroutineScope(Dispatchers.Unconfined).launch {
            StoreMessagesJob(pririNor, messagesDto).invoke()
        }
    }
}
