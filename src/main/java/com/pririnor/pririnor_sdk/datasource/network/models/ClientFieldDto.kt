/*
 * Serializable network model of one client field, whose name maps string keys to possibly-null
 * strings.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ClientFieldDto(
    val id: Int,
    val name: Map<String, String?>,
    val type: String,
    val value: String
)
