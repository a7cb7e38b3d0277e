/*
 * Relays operator typing events from the socket service to handleOperatorTypingEvent in the order
 * they arrive.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperatorTyping
import kotlinx.coroutines.channels.consumeEach

/**
 * consumeEach cancels the channel if a handler throws.
 */
internal suspend fun PririNor.collectOperatorTyping() {
    socketService.operatorTypingEvent.consumeEach { event: ChangeOperatorTyping ->
        handleOperatorTypingEvent(
            event
        )
    }
}
