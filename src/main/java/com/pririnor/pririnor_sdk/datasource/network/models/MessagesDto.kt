/*
 * Decoded messages payload that pairs a chat center with its list of messages.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key chat_center fills chatCenter, and a missing operator key decodes as null.
 */
@Serializable
internal data class MessagesDto(
    @SerialName("chat_center")
    val chatCenter: ChatCenterDto,
    val messages: List<MessageDto>,
    val operator: OperatorDto? = null, // This is an object, not array!
)
