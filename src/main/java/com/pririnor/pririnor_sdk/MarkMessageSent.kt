/*
 * Sets a stored message's delivery status to SENT through the message repository's update
 * callback, which receives the message to change.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus

internal suspend fun PririNor.markMessageSent(messageDb: MessageDb) {
  messageRepository.updateMessage(messageDb) { message ->
    message.status = DeliveryStatus.SENT.status
  }
}
