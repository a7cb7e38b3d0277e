/*
 * Internal serializable network model whose only field is a required boolean status.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ChatCenterDto(
	val status: Boolean,
)
