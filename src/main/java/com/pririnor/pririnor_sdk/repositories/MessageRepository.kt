/*
 * Combines local storage of messages and attachments with server calls under one contract. Read
 * methods return stored MessageDb records, or a Flow of domain Message lists that can be observed
 * over time. Network calls are keyed by clientKey and return NetworkResult wrappers. Server data
 * enters storage through the createOrUpdate methods, and local edits go through the block-based
 * update methods.
 */
package com.pririnor.pririnor_sdk.repositories

import com.pririnor.pririnor_sdk.IAttachment
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.models.InboxResultDto
import com.pririnor.pririnor_sdk.datasource.network.models.MessageDto
import com.pririnor.pririnor_sdk.datasource.network.models.MessagesDto
import com.pririnor.pririnor_sdk.datasource.network.models.StartResponseDto
import com.pririnor.pririnor_sdk.datasource.network.models.UploadAttachDto
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult
import com.pririnor.pririnor_sdk.domain.entities.Message
import com.pririnor.pririnor_sdk.domain.entities.MessageType
import com.pririnor.pririnor_sdk.utils.SearchOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

/**
 * Interface that defines methods for interacting with messages stored in a local database
 * and retrieved from a remote API
 */
internal interface MessageRepository {

    fun getMessages(): Flow<List<Message>>

    suspend fun start(clientKey: String?): NetworkResult<StartResponseDto>

    /**
     * Both identifiers are nullable, and so is the result, so callers must handle a message that
     * is not stored.
     */
    fun getMessage(id: String?, realId: Long?): MessageDb?

    fun getLastMessage(): MessageDb?

    suspend fun addMessage(message: MessageDb): MessageDb

    suspend fun createOrUpdateMessage(messageEvent: MessageEvent)

    /**
     * Batch counterpart of createOrUpdateMessage for DTO lists rather than a single event.
     */
    suspend fun createOrUpdateMessages(messages: List<MessageDto>)

    /**
     * Both date bounds default to null, so a call with only clientKey leaves the range unset.
     */
    suspend fun fetchMessages(
        clientKey: String,
        lastMessageDate: Instant? = null,
        firstMessageDate: Instant? = null
    ): NetworkResult<MessagesDto>

    suspend fun read(clientKey: String): NetworkResult<Unit>

    suspend fun delivery(clientKey: String, id: String): NetworkResult<Unit>

    suspend fun inboxMessage(clientKey: String, msg: MessageDb): NetworkResult<InboxResultDto>

    suspend fun uploadAttach(attachment: IAttachment): NetworkResult<UploadAttachDto>

    /**
     * The block gets the live message as its argument, so changes are made on it inside the
     * write.
     */
    suspend fun updateMessage(messageDb: MessageDb, block: (MessageDb) -> Unit)

    /**
     * Same block contract as updateMessage, applied to an attachment.
     */
    suspend fun updateAttachment(attachmentDb: AttachmentDb, block: (AttachmentDb) -> Unit)

    suspend fun flushMessages()

    suspend fun markAsRead(type: MessageType)

    fun fullTextSearch(query: String): List<MessageDb>

    /**
     * options defaults to a new SearchOptions() but is nullable, so callers may also pass null
     * explicitly.
     */
    fun searchByQuery(
        query: String,
        options: SearchOptions? = SearchOptions()
    ): List<MessageDb>

    fun close()
}
