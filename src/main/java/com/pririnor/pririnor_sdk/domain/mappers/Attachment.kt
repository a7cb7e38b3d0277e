/*
 * Converts attachments between network, database and domain models. Network attachments saved
 * locally are marked delivered, and the domain link gets the storage host prepended when the
 * status is sent or delivered.
 */
package com.pririnor.pririnor_sdk.domain.mappers

import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.network.models.AttachmentDto
import com.pririnor.pririnor_sdk.domain.entities.Attachment
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus
import com.pririnor.pririnor_sdk.utils.toUrl

fun AttachmentDto.toRealm(): AttachmentDb = AttachmentDb().apply {
    // Throws NullPointerException when the network model has no id.
    realId = id!!
    // The label is needed because inside apply the unqualified name refers to the database object
    // and would assign the field to itself.
    fileSize = this@toRealm.fileSize
    contentType = this@toRealm.contentType
    link = this@toRealm.link
    originalFileName = this@toRealm.originalFileName
    status = DeliveryStatus.DELIVERED.status
}

/**
 * No id or status is carried back into the network model.
 */
fun AttachmentDb.toDto(): AttachmentDto = AttachmentDto(
    fileSize = this.fileSize,
    link = this.link,
    contentType = this.contentType,
    originalFileName = this.originalFileName
)

fun AttachmentDb.toDomain(settings: Settings): Attachment {
    // Decodes the stored integer and shadows the status field for the rest of the method.
    val status = DeliveryStatus.fromInt(status)
    // For example, a DELIVERED attachment's link is joined with settings.storageHost through
    // toUrl, while other statuses keep the stored link unchanged.
    val link = when (status) {
        DeliveryStatus.SENT,
        DeliveryStatus.DELIVERED -> listOf(settings.storageHost, link).toUrl()
        else -> link
    }
    return Attachment(
        id = realId,
        fileSize = fileSize,
        contentType = contentType,
        link = link,
        originalFileName = originalFileName,
        status = status
    )
}
