/*
 * Kotlinx-serializable holder for a single success flag in a network payload.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.Serializable

@Serializable
data class InboxResultDto(
    val success: Boolean
)
