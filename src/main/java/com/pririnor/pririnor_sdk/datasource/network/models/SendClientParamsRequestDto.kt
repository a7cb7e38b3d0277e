/*
 * Serializable request body with a widget token and client id under snake_case keys, plus a
 * string-to-string map stored under the key data.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SendClientParamsRequestDto(
    @SerialName("widget_token")
    val widgetToken: String,
    @SerialName("client_id")
    val clientId: String,
    val data: Map<String, String>
)
