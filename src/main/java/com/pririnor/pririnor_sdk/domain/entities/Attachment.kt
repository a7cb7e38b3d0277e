/*
 * Holds one attachment's metadata and delivery status; every field except status can be
 * reassigned.
 */
package com.pririnor.pririnor_sdk.domain.entities

data class Attachment(
    var id: Long,
    var fileSize: Int,
    var contentType: String,
    var link : String,
    var originalFileName: String? = null,
    val status: DeliveryStatus,
)
