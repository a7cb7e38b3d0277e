/*
 * Decoded JSON error body read from the keys error, code and success.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    @SerialName("error") val statusMessage: String?,
) {
    /**
     * Body properties are left out of the data class's equality and toString, and only decoding
     * sets them.
     */
    @SerialName("code")
    var statusCode: Int? = null
        private set

    @SerialName("success")
    var success: Boolean? = null
        private set
}
