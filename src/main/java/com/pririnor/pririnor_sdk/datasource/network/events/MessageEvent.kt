/*
 * Serializable message payload that extends BaseEvent: a numeric id, nullable text and attachment
 * list, and integer timestamps, with sentAt and remoteId mapped to snake_case keys. created,
 * remoteId and type default to null, and the action name sits in the companion.
 */
package com.pririnor.pririnor_sdk.datasource.network.events

import com.pririnor.pririnor_sdk.datasource.network.models.AttachmentDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageEvent(
    val id: Long,
    val text: String?,
    @SerialName("sent_at") val sentAt: Int,
    val created: Int? = null,
    val attachments: List<AttachmentDto>?,
    @SerialName("remote_id") val remoteId: String? = null,
    val type: Int? = null,
) : BaseEvent() {
    companion object {
        const val ACTION_NAME = "message"
    }
}
