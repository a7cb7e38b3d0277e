/*
 * Delivery request sent as JSON, with snake_case keys widget_token and client_id, and id as is.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeliveryRequestDto(
    @SerialName("widget_token")
    val widgetToken: String,
    @SerialName("client_id")
    val clientId: String,
    val id: String,
)
