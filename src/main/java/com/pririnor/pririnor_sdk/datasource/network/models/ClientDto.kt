/*
 * Network model of a client, decoded with kotlinx.serialization; the JSON keys clientID and
 * companyID map to the camel-case properties.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientDto(
    val id: Int,
    @SerialName("clientID")
    val clientId: Int,
    @SerialName("companyID")
    val companyId: Int,
    val created: Int,
    val updated: Int,
    val deleted: Boolean
)
