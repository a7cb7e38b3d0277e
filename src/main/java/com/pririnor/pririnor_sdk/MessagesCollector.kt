/*
 * Republishes each received message list into PririNor's _messages flow, suspending whenever that
 * emit suspends.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.domain.entities.Message
import kotlinx.coroutines.flow.FlowCollector

internal class MessagesCollector(private val pririNor: PririNor): FlowCollector<List<Message>> {

    override suspend fun emit(value: List<Message>) {
        pririNor._messages.emit(value)
    }
}
