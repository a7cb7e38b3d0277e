/*
 * Holds the decoded start response, mapping its snake_case JSON keys onto Kotlin properties
 * through SerialName.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only customFields is nullable, so a JSON null there decodes, while null in the other keys fails.
 */
@Serializable
internal data class StartResponseDto(
    @SerialName("client_key") val clientKey: String,
    @SerialName("chat_center") val chatCenter: ChatCenterDto,
    @SerialName("active_channel") val activeChannel: Int,
    @SerialName("custom_fields") val customFields: List<ClientFieldDto>?
)
