/*
 * Kotlinx-serializable message payload whose JSON keys "from" and "remote_id" fill clientID and
 * remoteId.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only attachments and remoteId may be absent from decoded input; any other missing key fails
 * decoding.
 */
@Serializable
data class MessageDto(
    val id: Long,
    @SerialName("from")
    val clientID: Int,
    val read: Int,
    val status: Int,
    val text: String,
    val type: Int,
    val date: Int,
    val attachments: List<AttachmentDto>? = null,
    @SerialName("remote_id")
    val remoteId: String? = null
)
