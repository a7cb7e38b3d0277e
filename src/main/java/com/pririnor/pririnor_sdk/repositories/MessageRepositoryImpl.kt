/*
 * Keeps chat messages in a Realm database and exchanges them with the server through ApiService.
 * Incoming DTOs and events are merged into stored MessageDb rows by matching either the numeric
 * realId or the local UUID id, and a new row is inserted when nothing matches. Each network method
 * uses the same catch ladder, which turns Ktor redirect, client and server exceptions into
 * NetworkResult.Error with a NetworkException, taking the message and code from the server's error
 * body when it parses. Objects read outside a transaction are resolved with findLatest inside each
 * write before they are changed.
 */
package com.pririnor.pririnor_sdk.repositories

import com.pririnor.pririnor_sdk.IAttachment
import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.models.ApiError
import com.pririnor.pririnor_sdk.datasource.network.models.ApiInternalError
import com.pririnor.pririnor_sdk.datasource.network.models.InboxRequestDto
import com.pririnor.pririnor_sdk.datasource.network.models.InboxResultDto
import com.pririnor.pririnor_sdk.datasource.network.models.MessageDto
import com.pririnor.pririnor_sdk.datasource.network.models.MessagesDto
import com.pririnor.pririnor_sdk.datasource.network.models.StartResponseDto
import com.pririnor.pririnor_sdk.datasource.network.models.UploadAttachDto
import com.pririnor.pririnor_sdk.datasource.services.ApiService
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult
import com.pririnor.pririnor_sdk.datasource.utils.format
import com.pririnor.pririnor_sdk.datasource.utils.getError
import com.pririnor.pririnor_sdk.domain.entities.Message
import com.pririnor.pririnor_sdk.domain.entities.MessageType
import com.pririnor.pririnor_sdk.domain.entities.ReadStatus
import com.pririnor.pririnor_sdk.domain.mappers.toDto
import com.pririnor.pririnor_sdk.domain.mappers.toRealm
import com.pririnor.pririnor_sdk.exceptions.NetworkException
import com.pririnor.pririnor_sdk.utils.SearchOptions
import com.pririnor.pririnor_sdk.utils.getQueryOperator

import io.github.aakira.napier.Napier
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes
import io.realm.kotlin.Realm
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import io.realm.kotlin.types.RealmUUID

import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

internal class MessageRepositoryImpl(
    internal val settings: Settings,
    private val database: Realm,
    private val apiService: ApiService,
) : MessageRepository {

    /**
     * Built once at construction from a live query, so every getMessages caller shares one flow;
     * rows are ordered newest date first, and rows with equal dates are ordered by higher realId
     * first.
     */
    private val messages: Flow<List<Message>> = MessageMappingFlow(
        database
            .query(MessageDb::class)
            .sort("date" to Sort.DESCENDING, "realId" to Sort.DESCENDING)
            .asFlow(),
        this
    )

    override fun getMessages() = messages

    /**
     * All DTOs are merged in one synchronous transaction. getMessage reads through the outer
     * Realm, not the transaction, so the found object must go through findLatest before
     * updateFromDto can mutate it; if the row was deleted meanwhile, findLatest returns null and
     * the DTO is skipped. For the same reason, a second DTO for the same message in one list is
     * not found and goes to copyToRealm again, where UpdatePolicy.ALL lets it overwrite a row with
     * a matching primary key instead of failing.
     */
    override suspend fun createOrUpdateMessages(messages: List<MessageDto>) {
        database.writeBlocking {
            messages.forEach { message ->
                val found = getMessage(message.remoteId, message.id)
                if (found != null) {
                    findLatest(found)?.updateFromDto(message)
                } else {
                    copyToRealm(message.toRealm(), updatePolicy = UpdatePolicy.ALL)
                }
            }
        }
    }

    /**
     * Uses Realm's default update policy, so inserting an object whose primary key already exists
     * throws; the returned value is the managed copy, not the argument.
     */
    override suspend fun addMessage(message: MessageDb): MessageDb =
        database.write { copyToRealm(message) }

    override suspend fun createOrUpdateMessage(messageEvent: MessageEvent) {
        // The lookup runs before the write and outside it, so the result is resolved again with
        // findLatest inside the transaction.
        val message = getMessage(messageEvent.remoteId, messageEvent.id)
        database.write {
            // Inserts a new message when none is stored or the stored one can't be resolved in this transaction
            message?.let { findLatest(it)?.updateFromEvent(messageEvent) }
                ?: copyToRealm(messageEvent.toRealm())
        }
    }

    /**
     * Each clause matches only when its argument is non-null, so a null key can never match rows
     * whose field is nil. Example: getMessage(null, 42) makes the id clause "id == nil and id !=
     * nil", which is always false, so only realId 42 can match. With both arguments null, nothing
     * matches and the result is null. If several rows match, only the first is returned.
     */
    override fun getMessage(id: String?, realId: Long?): MessageDb? {
        return database.query<MessageDb>(
            "(realId == $0 and realId != nil) or (id == $1 and id != nil)", realId, id?.let { RealmUUID.from(it) }
        ).first().find()
    }

    /**
     * Returns the outgoing message with the highest realId, or null when no outgoing message is
     * stored.
     */
    override fun getLastMessage(): MessageDb? {
        return database
            .query<MessageDb>("type == $0", MessageType.OUT.type)
            .sort("realId", Sort.DESCENDING)
            .limit(1)
            .first()
            .find()
    }

    /**
     * The block runs inside the write transaction on the live copy, so its changes are committed;
     * if the object no longer exists, the block is not called.
     */
    override suspend fun updateMessage(messageDb: MessageDb, block: (MessageDb) -> Unit) {
        database.write { findLatest(messageDb)?.also(block) }
    }

    /**
     * Ktor raises RedirectResponseException, ClientRequestException and ServerResponseException
     * for 3xx, 4xx and 5xx responses when response validation is enabled; each branch below turns
     * the response into a NetworkException instead of letting it propagate.
     */
    override suspend fun start(clientKey: String?): NetworkResult<StartResponseDto> {
        try {
            val response = apiService.start(clientKey)
            return NetworkResult.Success(response.body())
        } catch (e: RedirectResponseException) {
            val text = e.response.readRawBytes().decodeToString()
            // When the body does not parse as ApiError, the empty fallback makes both fields null,
            // so the exception message and the HTTP status are used. Example: a 404 with an HTML
            // body gives code 404 and Ktor's own message.
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ClientRequestException) {
            // bodyAsText decodes using the response charset, while the other branches decode the
            // raw bytes as UTF-8.
            val text = e.response.bodyAsText()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ServerResponseException) {
            // A 502 body is not read; it always maps to code 502 with SERVER_IS_UNAVAILABLE. Any
            // other 5xx body is parsed as ApiInternalError, and fields that are missing fall back
            // to the exception values.
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
            } else {
                val text = e.response.readRawBytes().decodeToString()
                getError<ApiInternalError>(text) ?: ApiInternalError(null, null)
            }
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: NoTransformationFoundException) {
            // Raised when body() cannot convert the response to the expected type; code 0 marks an
            // error with no HTTP status.
            return NetworkResult.Error(NetworkException.noTransformationFound(0))
        } catch (e: Exception) {
            // Catches everything else, such as connection failures, logs it, and reports it as
            // unknown with code 0.
            Napier.e(e.message ?: "", e, "PririNor: Network Error")
            return NetworkResult.Error(NetworkException.unknownError(0))
        }
    }

    override suspend fun fetchMessages(
        clientKey: String,
        lastMessageDate: Instant?,
        firstMessageDate: Instant?
    ): NetworkResult<MessagesDto> {
        try {
            // Both date bounds are passed through unchanged, including null. Errors are mapped
            // exactly as in start.
            val response = apiService.messages(clientKey, lastMessageDate, firstMessageDate)
            return NetworkResult.Success(response.body())
        }
        catch (e: RedirectResponseException) {
            val text = e.response.readRawBytes().decodeToString()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ClientRequestException) {
            val text = e.response.bodyAsText()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ServerResponseException) {
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
            } else {
                val text = e.response.readRawBytes().decodeToString()
                getError<ApiInternalError>(text) ?: ApiInternalError(null, null)
            }
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: NoTransformationFoundException) {
            return NetworkResult.Error(NetworkException.noTransformationFound(0))
        } catch (e: Exception) {
            Napier.e(e.message ?: "", e, "PririNor: Network Error")
            return NetworkResult.Error(NetworkException.unknownError(0))
        }
    }

    override suspend fun read(clientKey: String): NetworkResult<Unit> {
        try {
            // The Unit body is only read for its success; failures are mapped exactly as in start.
            val response = apiService.read(clientKey)
            return NetworkResult.Success(response.body())
        } catch (e: RedirectResponseException) {
            val text = e.response.readRawBytes().decodeToString()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ClientRequestException) {
            val text = e.response.bodyAsText()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ServerResponseException) {
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
            } else {
                val text = e.response.readRawBytes().decodeToString()
                getError<ApiInternalError>(text) ?: ApiInternalError(null, null)
            }
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: NoTransformationFoundException) {
            return NetworkResult.Error(NetworkException.noTransformationFound(0))
        } catch (e: Exception) {
            Napier.e(e.message ?: "", e, "PririNor: Network Error")
            return NetworkResult.Error(NetworkException.unknownError(0))
        }
    }

    override suspend fun delivery(clientKey: String, id: String): NetworkResult<Unit> {
        try {
            // Same call-and-map shape as read, with the message id passed as a string.
            val response = apiService.delivery(clientKey, id)
            return NetworkResult.Success(response.body())
        } catch (e: RedirectResponseException) {
            val text = e.response.readRawBytes().decodeToString()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ClientRequestException) {
            val text = e.response.bodyAsText()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ServerResponseException) {
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
            } else {
                val text = e.response.readRawBytes().decodeToString()
                getError<ApiInternalError>(text) ?: ApiInternalError(null, null)
            }
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: NoTransformationFoundException) {
            return NetworkResult.Error(NetworkException.noTransformationFound(0))
        } catch (e: Exception) {
            Napier.e(e.message ?: "", e, "PririNor: Network Error")
            return NetworkResult.Error(NetworkException.unknownError(0))
        }
    }

    override suspend fun inboxMessage(
        clientKey: String,
        msg: MessageDb
    ): NetworkResult<InboxResultDto> {
        try {
            // The request carries the stored auth token, the text (an empty string when the
            // message has none), the attachments converted to DTOs, and the local UUID as a
            // string, so the server response can be tied back to this row.
            val response = apiService.inbox(
                InboxRequestDto(
                    settings.authToken,
                    clientKey,
                    msg.text ?: "",
                    msg.attachments.map { it.toDto() },
                    msg.id.toString()
                )
            )
            return NetworkResult.Success(response.body())
        } catch (e: RedirectResponseException) {
            val text = e.response.readRawBytes().decodeToString()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ClientRequestException) {
            val text = e.response.bodyAsText()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ServerResponseException) {
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
            } else {
                val text = e.response.readRawBytes().decodeToString()
                getError<ApiInternalError>(text) ?: ApiInternalError(null, null)
            }
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: NoTransformationFoundException) {
            return NetworkResult.Error(NetworkException.noTransformationFound(0))
        } catch (e: Exception) {
            Napier.e(e.message ?: "", e, "PririNor: Network Error")
            return NetworkResult.Error(NetworkException.unknownError(0))
        }
    }

    override suspend fun uploadAttach(attachment: IAttachment): NetworkResult<UploadAttachDto> {
        try {
            val response = apiService.uploadAttach(attachment)
            // Decodes the text with the shared format instead of body(), so a malformed response
            // raises a serialization error. That error is handled by the generic Exception branch,
            // not the NoTransformationFoundException one.
            return NetworkResult.Success(format.decodeFromString(UploadAttachDto.serializer(), response.bodyAsText()))
        } catch (e: RedirectResponseException) {
            val text = e.response.readRawBytes().decodeToString()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ClientRequestException) {
            val text = e.response.bodyAsText()
            val error = getError<ApiError>(text) ?: ApiError(null)
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ServerResponseException) {
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
            } else {
                val text = e.response.readRawBytes().decodeToString()
                getError<ApiInternalError>(text) ?: ApiInternalError(null, null)
            }
            return NetworkResult.Error(
                NetworkException(
                    message = error.statusMessage ?: e.message,
                    code = error.statusCode ?: e.response.status.value
                )
            )
        } catch (e: NoTransformationFoundException) {
            return NetworkResult.Error(NetworkException.noTransformationFound(0))
        } catch (e: Exception) {
            Napier.e(e.message ?: "", e, "PririNor: Network Error")
            return NetworkResult.Error(NetworkException.unknownError(0))
        }
    }

    override suspend fun updateAttachment(
        attachmentDb: AttachmentDb,
        block: (AttachmentDb) -> Unit
    ) {
        // Same pattern as updateMessage: the block mutates the live attachment inside the
        // transaction and is skipped if the attachment is gone.
        database.write { findLatest(attachmentDb)?.also(block) }
    }

    override suspend fun flushMessages() {
        // Delegates to the companion function, which deletes every stored message.
        flushMessage(database)
    }

    override fun close() {
        // Closes the Realm the repository was built with, which the messages flow and all later
        // queries depend on.
        database.close()
    }

    override suspend fun markAsRead(type: MessageType) {
        Napier.i("Mark incoming messages as read", null, "PririNor")
        database.writeBlocking {
            // Selects every message of the given type, read or unread, through the outer Realm, so
            // each result is resolved with findLatest before its status is changed. Example:
            // passing IN marks all IN rows as READ in one transaction.
            val messages = database.query<MessageDb>("type == $0", type.type).find()
            messages.forEach {
                val message = findLatest(it)
                message?.read = ReadStatus.READ.status
            }
        }
    }

    override fun fullTextSearch(query: String): List<MessageDb> {
        Napier.i("Full-Text search messages by text: $query", null, "PririNor")
        // An empty query returns an empty list without touching the database.
        if (query.isEmpty()) return emptyList()
        // TEXT is Realm's full-text operator, and the text field must have a full-text index for
        // it to work.
        return database.query<MessageDb>("text TEXT $0", query).find()
    }

    override fun searchByQuery(query: String, options: SearchOptions?): List<MessageDb> {
        Napier.i("Search messages by query: $query", null, "PririNor")
        if (query.isEmpty()) return emptyList()
        // A null options value falls back to default SearchOptions. Only the operator is placed
        // into the query string, while the user's text is bound as a $0 argument.
        val opts = options ?: SearchOptions()
        val queryOperator = getQueryOperator(opts)
        return database.query<MessageDb>("text $queryOperator $0", query).find()
    }

    companion object {
        /**
         * Lives in the companion so it can clear a Realm without a repository instance; all
         * MessageDb rows are deleted in one synchronous transaction.
         */
        suspend fun flushMessage(database: Realm) {
            database.writeBlocking {
                val messages = query<MessageDb>().find()
                delete(messages)
            }
        }
    }
}
