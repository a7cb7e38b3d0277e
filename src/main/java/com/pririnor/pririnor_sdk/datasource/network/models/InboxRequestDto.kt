/*
 * Inbox message request sent as JSON, using snake_case keys for the token, client and remote id.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Attachments default to an empty list but may be null; remoteId has no default, so it must be
 * passed, even as null.
 */
@Serializable
internal data class InboxRequestDto(
    @SerialName("widget_token")
    val widgetToken: String,
    @SerialName("client_id")
    val clientId: String,
    val body: String,
    val attachments: List<AttachmentDto>? = emptyList(),
    @SerialName("remote_id")
    val remoteId: String?,
)
