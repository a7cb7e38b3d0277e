/*
 * Ktor type-safe resource for /messages, whose properties are sent as query parameters under their
 * serial names.
 */
package com.pririnor.pririnor_sdk.datasource.network.resources

import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * lastMessageDate is sent as created_after, and firstMessageDate as created_before.
 */
@Serializable
@Resource("/messages")
data class Messages(
    @SerialName("client_id")
    val clientId: String,
    @SerialName("widget_token")
    val widgetToken: String,
    @SerialName("created_after")
    val lastMessageDate: Long?,
    @SerialName("created_before")
    val firstMessageDate: Long?,
)
