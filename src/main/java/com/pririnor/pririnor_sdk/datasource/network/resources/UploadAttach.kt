/*
 * Ktor typed resource for the upload_attach path, with no parameters.
 */
package com.pririnor.pririnor_sdk.datasource.network.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/upload_attach")
@Serializable
class UploadAttach
