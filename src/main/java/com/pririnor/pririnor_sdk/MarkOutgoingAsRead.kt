/*
 * Asks the repository to mark outgoing messages as read in a coroutine launched on
 * Dispatchers.Unconfined, so the caller does not wait for it.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.domain.entities.MessageType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun PririNor.markOutgoingAsRead() {
  CoroutineScope(Dispatchers.Unconfined).launch {
    messageRepository.markAsRead(MessageType.OUT)
  }
}
