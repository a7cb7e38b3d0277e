/*
 * Holds an error body's numeric status and message, read from the JSON keys status and error.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiInternalError(
    @SerialName("status") val statusCode: Int?,
    @SerialName("error") val statusMessage: String?
)
