/*
 * Decoded operator entry: name is required, and a missing avatar key becomes null.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class OperatorDto(
    val name: String,
    val avatar: String? = null,
)
