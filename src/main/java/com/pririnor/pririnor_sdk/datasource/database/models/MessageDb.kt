/*
 * A Realm-stored chat message that is filled in from either a network DTO or a live event. Both
 * update paths set the server id, mark the message delivered, copy date and text, then rebuild
 * attachments through one shared helper.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.models.AttachmentDto
import com.pririnor.pririnor_sdk.datasource.network.models.MessageDto
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus
import com.pririnor.pririnor_sdk.domain.entities.ReadStatus
import com.pririnor.pririnor_sdk.domain.mappers.toRealm
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.RealmUUID
import io.realm.kotlin.types.annotations.FullText
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

class MessageDb : RealmObject {
    /**
     * The random UUID key exists from creation, so a row can be stored before the server's realId
     * is known.
     */
    @PrimaryKey
    var id: RealmUUID = RealmUUID.random()

    @Index
    var realId: Long? = null
    var clientID: Int? = 0
    var read: Int = 0
    var status: Int = 0
    @FullText
    var text: String? = ""
    var type: Int = 0
    var date: Int = 0

    var attachments: RealmList<AttachmentDb> = realmListOf()

    /**
     * Keeps the server's read value and clientID.
     */
    fun updateFromDto(messageDto: MessageDto) {
        realId = messageDto.id
        clientID = messageDto.clientID
        read = messageDto.read
        status = DeliveryStatus.DELIVERED.status
        date = messageDto.date
        text = messageDto.text
        updateAttachments(messageDto.attachments)
    }

    /**
     * Unlike the DTO path, this forces UNREAD and leaves clientID untouched.
     */
    fun updateFromEvent(messageEvent: MessageEvent) {
        realId = messageEvent.id
        read = ReadStatus.UNREAD.status
        status = DeliveryStatus.DELIVERED.status
        // created wins; sentAt is used only when created is null.
        date = messageEvent.created ?: messageEvent.sentAt
        text = messageEvent.text
        updateAttachments(messageEvent.attachments)
    }

    /**
     * A non-null list, even an empty one, replaces attachments wholesale, so two DTOs give exactly
     * two rows. A null list clears them, and the clear is skipped when they are already empty.
     */
    private fun updateAttachments(incomingAttachments: List<AttachmentDto>?) {
        if (incomingAttachments != null) {
            val newAttachmentList = realmListOf<AttachmentDb>()
            newAttachmentList.addAll(incomingAttachments.map { it.toRealm() })
            attachments = newAttachmentList
        } else if (attachments.isNotEmpty()) {
            attachments = realmListOf()
        }
    }
}
