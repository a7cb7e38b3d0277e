/*
 * Network JSON attachment model; snake_case keys map to properties, and a missing id or original
 * file name decodes as null.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AttachmentDto(
	val id: Long? = null,
	@SerialName("file_size") val fileSize: Int,
	@SerialName("content_type") val contentType: String,
	val link: String,
	@SerialName("original_file_name") val originalFileName: String? = null,
)
