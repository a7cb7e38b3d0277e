/*
 * Pairs an attachment's file name with its content path; UploadAttachDtoSerializer, not generated
 * code, defines how it is serialized.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import com.pririnor.pririnor_sdk.datasource.serializers.UploadAttachDtoSerializer
import kotlinx.serialization.Serializable

@Serializable(with = UploadAttachDtoSerializer::class)
internal class UploadAttachDto(val fileName: String, val contentPath: String)
