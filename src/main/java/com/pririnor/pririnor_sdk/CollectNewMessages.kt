/*
 * Forwards each new-message socket event to handleNewMessage, one at a time.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import kotlinx.coroutines.channels.consumeEach

/**
 * Returns only once the channel closes.
 */
internal suspend fun PririNor.collectNewMessages() {
    socketService.newMessageEvent.consumeEach { event: MessageEvent -> handleNewMessage(event) }
}
