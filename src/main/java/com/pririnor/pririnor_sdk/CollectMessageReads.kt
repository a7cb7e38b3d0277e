/*
 * Calls handleMessageRead once per message-read socket event and does not use the event's
 * contents.
 */
package com.pririnor.pririnor_sdk

import kotlinx.coroutines.channels.consumeEach

internal suspend fun PririNor.collectMessageReads() {
    socketService.messageReadEvent.consumeEach { handleMessageRead() }
}
