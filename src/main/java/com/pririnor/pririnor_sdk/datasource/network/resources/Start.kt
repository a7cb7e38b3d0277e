/*
 * Ktor resource for /start; its fields become request parameters.
 */
package com.pririnor.pririnor_sdk.datasource.network.resources

import io.ktor.resources.Resource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Resource("/start")
data class Start(
    val id: String,
    @SerialName("client_key")
    val clientKey: String? = null,
)
