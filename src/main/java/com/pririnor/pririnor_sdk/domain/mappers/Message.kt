package com.pririnor.pririnor_sdk.domain.mappers

import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.models.MessageDto
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus
import com.pririnor.pririnor_sdk.domain.entities.Message
import com.pririnor.pririnor_sdk.domain.entities.MessageType
import com.pririnor.pririnor_sdk.domain.entities.ReadStatus
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmUUID
import kotlinx.datetime.Instant

fun MessageDto.toRealm(): MessageDb = MessageDb().apply {
    // The key is parsed from remoteId when it is present, otherwise a random UUID is used; the
    // server's own id goes to realId instead.
    id = remoteId?.let { RealmUUID.from(it) ?: RealmUUID.random() } ?: RealmUUID.random()
    realId = this@toRealm.id
    clientID = this@toRealm.clientID
    read = this@toRealm.read
    status = DeliveryStatus.DELIVERED.status
    text = this@toRealm.text
    type = this@toRealm.type
    date = this@toRealm.date
    // A null attachment list from the server still leaves an empty Realm list on the record.
    with(realmListOf<AttachmentDb>()) {
        this@toRealm.attachments?.map { it.toRealm() }?.let { this.addAll(it) }
        this@apply.attachments = this
    }
}

fun MessageEvent.toRealm(): MessageDb = MessageDb().apply {
    id = remoteId?.let { RealmUUID.from(it) ?: RealmUUID.random() } ?: RealmUUID.random()
    realId = this@toRealm.id
    // Events have no read flag and may lack a type, so they default to unread and outgoing; the
    // date falls back from created to sentAt.
    read = ReadStatus.UNREAD.status
    status = DeliveryStatus.DELIVERED.status
    text = this@toRealm.text
    type = this@toRealm.type ?: MessageType.OUT.type
    date = this@toRealm.created ?: this@toRealm.sentAt
    with(realmListOf<AttachmentDb>()) {
        this@toRealm.attachments?.map { it.toRealm() }?.let { this.addAll(it) }
        this@apply.attachments = this
    }
}

/**
 * Zero-width space, non-joiner, joiner and BOM characters are stripped from the text, the date is
 * read as epoch seconds and a missing realId becomes 0.
 */
fun MessageDb.toDomain(settings: Settings): Message = Message(
    id = id.toString(),
    realId = realId ?: 0,
    read = ReadStatus.fromInt(read),
    status = DeliveryStatus.fromInt(status),
    text = text?.replace(Regex("[\u200B\u200C\u200D\uFEFF]"), ""),
    type = MessageType.fromInt(type),
    date = Instant.fromEpochSeconds(date.toLong()),
    attachments = attachments.map { it.toDomain(settings) }
)
