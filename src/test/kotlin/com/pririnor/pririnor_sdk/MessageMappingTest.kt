package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.models.AttachmentDto
import com.pririnor.pririnor_sdk.datasource.network.models.MessageDto
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus
import com.pririnor.pririnor_sdk.domain.entities.MessageType
import com.pririnor.pririnor_sdk.domain.entities.ReadStatus
import com.pririnor.pririnor_sdk.domain.mappers.toDomain
import com.pririnor.pririnor_sdk.domain.mappers.toRealm
import io.realm.kotlin.ext.realmListOf
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageMappingTest {
    /**
     * The storage host ends with a slash and the link paths start with one, yet the expected links
     * below contain a single slash.
     */
    private val settings = Settings("token", "http://base", "ws://ws", "http://storage/")
    private val remoteId = "0b8f2a5e-54f8-4a8f-9a8a-3f2f1b9c1d11"
    private val attachment = AttachmentDto(7, 3, "text/plain", "/uploads/7/a.txt", "a.txt")
    /**
     * The positional values feed the first test's expectations: realId 5, clientID 3, read 1 and
     * type 2.
     */
    private val dto = MessageDto(5, 3, 1, 0, "hi", 2, 1_700_000_000, listOf(attachment), remoteId)
    /**
     * created 200 and sentAt 100 differ, so the first test can tell which one becomes the stored
     * date.
     */
    private val event = MessageEvent(6, "hey", sentAt = 100, created = 200, attachments = null, remoteId = remoteId)

    @Test
    fun dtosAndEventsBecomeDeliveredStoredMessages() {
        val fromDto = dto.toRealm()
        assertEquals(remoteId, fromDto.id.toString())
        // The numbers are compared as Longs, so Int and Long fields fit in one list.
        assertEquals(listOf(5L, 3, 1, 2), listOf(fromDto.realId, fromDto.clientID!!.toLong(), fromDto.read.toLong(), fromDto.type.toLong()))
        assertEquals(DeliveryStatus.DELIVERED.status, fromDto.status)
        assertEquals(listOf(7L to DeliveryStatus.DELIVERED.status), fromDto.attachments.map { it.realId to it.status })
        // Without a remoteId, each mapping gets a fresh id, so two mappings of the same DTO
        // differ.
        assertNotEquals(dto.copy(remoteId = null).toRealm().id, dto.copy(remoteId = null).toRealm().id)

        // With type null, the event maps to OUT and UNREAD.
        val fromEvent = event.copy(type = null).toRealm()
        assertEquals(ReadStatus.UNREAD.status, fromEvent.read)
        assertEquals(MessageType.OUT.type, fromEvent.type)
        // created supplies the date when present; sentAt is used only when created is null.
        assertEquals(200, fromEvent.date)
        assertEquals(100, event.copy(created = null).toRealm().date)
        assertTrue(fromEvent.attachments.isEmpty())
    }

    @Test
    fun storedMessagesMapToDomainWithLinksByStatus() {
        val message = MessageDb().apply {
            text = "a\u200Bb\u200Cc\u200Dd\uFEFF"
            type = MessageType.IN.type
            date = 1_700_000_000
            // There is one attachment per DeliveryStatus, in entries order. The expected links
            // below show that the first and last keep the raw path, while the two in between get
            // the storage host.
            attachments = realmListOf(*DeliveryStatus.entries.map { s ->
                AttachmentDb().apply { link = "/files/x"; status = s.status }
            }.toTypedArray())
        }.toDomain(settings)
        assertEquals("abcd", message.text)
        // An unset realId maps to 0.
        assertEquals(0L, message.realId)
        assertEquals(Instant.fromEpochSeconds(1_700_000_000), message.date)
        assertEquals(
            listOf("/files/x", "http://storage/files/x", "http://storage/files/x", "/files/x"),
            message.attachments!!.map { it.link }
        )
    }

    @Test
    fun dtoUpdatesKeepTheServersReadMarkWhileEventsMarkUnread() {
        // stored starts as READ with clientID 9 and carries the DTO's attachment list, so each
        // update has something to overwrite.
        val stored = MessageDb().apply { clientID = 9; read = ReadStatus.READ.status; attachments = dto.toRealm().attachments }
        stored.updateFromEvent(event)
        // updateFromEvent takes the event's realId 6 and date 200, keeps clientID 9, resets read
        // to 0 and empties the attachments, because the event has none.
        assertEquals(listOf(6L, 9L, 0L, 200L), listOf(stored.realId, stored.clientID!!.toLong(), stored.read.toLong(), stored.date.toLong()))
        assertTrue(stored.attachments.isEmpty())
        // updateFromDto then overwrites realId, clientID and read from the DTO, restores its
        // attachment and marks the message DELIVERED.
        stored.updateFromDto(dto)
        assertEquals(listOf(5L, 3L, 1L), listOf(stored.realId, stored.clientID!!.toLong(), stored.read.toLong()))
        assertEquals(listOf("/uploads/7/a.txt"), stored.attachments.map { it.link })
        assertEquals(DeliveryStatus.DELIVERED.status, stored.status)
    }
}
