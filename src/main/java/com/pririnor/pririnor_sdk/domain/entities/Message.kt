/*
 * Holds one chat message with read and delivery status, type, optional text, date and attachments.
 */
package com.pririnor.pririnor_sdk.domain.entities

import kotlinx.datetime.Instant

data class Message(
    val id: String,
    val realId: Long = 0,
    val read: ReadStatus,
    val status: DeliveryStatus,
    val text: String? = "",
    val type: MessageType,
    val date: Instant?,
    val attachments: List<Attachment>? = null,
) {
    fun inMessage(): Boolean {
        // Both plain incoming and incoming rating messages count as inbound.
        return listOf(MessageType.IN, MessageType.RATING_IN).contains(type)
    }
}
