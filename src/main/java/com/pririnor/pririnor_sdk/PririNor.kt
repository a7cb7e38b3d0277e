/*
 * Coordinates a chat client over a REST repository, a socket service and a local message store,
 * exposing its state as read-only flows backed by mutable flows. The init block starts collectors
 * for stored messages and socket events; start then registers the client, saves the returned
 * client key and connects the socket. Most requests pass through runWithClientKey and
 * handleApiCall, so they need a saved key and, except in start, a CONNECTED socket, and they
 * report failures to the error flow. Outgoing messages are stored as SENDING first, attachments
 * are uploaded, and the message is then posted and marked SENT or NOT_DELIVERED.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.cache.multiplatform_settings.PreferenceManager
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperator
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperatorTyping
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult
import com.pririnor.pririnor_sdk.domain.entities.CustomField
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus
import com.pririnor.pririnor_sdk.domain.entities.Message
import com.pririnor.pririnor_sdk.domain.entities.MessageType
import com.pririnor.pririnor_sdk.domain.entities.Operator
import com.pririnor.pririnor_sdk.domain.entities.ReadStatus
import com.pririnor.pririnor_sdk.domain.mappers.toDomain
import com.pririnor.pririnor_sdk.exceptions.ClientIsNotAuthorizedException
import com.pririnor.pririnor_sdk.exceptions.MissedConnectionException
import com.pririnor.pririnor_sdk.exceptions.UnknownFieldSetException
import com.pririnor.pririnor_sdk.repositories.ClientRepository
import com.pririnor.pririnor_sdk.repositories.MessageRepository
import com.pririnor.pririnor_sdk.services.SocketService
import com.pririnor.pririnor_sdk.utils.SearchOptions

import io.github.aakira.napier.Napier
import io.realm.kotlin.ext.realmListOf

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class PririNor internal constructor(
    private val preferenceManager: PreferenceManager,
    internal val socketService: SocketService,
    internal val messageRepository: MessageRepository,
    internal val clientRepository: ClientRepository,
    internal val settings: Settings
): IPririNor {
    // A supervisor job with a handler: a collector that fails reports to the error flow and
    // leaves the others running.
    private val coroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e -> _error.value = e }
    )

    /**
     * fetchMessages with loadMore reads the date of the last element and fetchNewMessages reads
     * the date of the first, so this list's order decides which bound each request gets.
     */
    internal val _messages = MutableStateFlow<List<Message>>(listOf())
    override val messages = _messages.asStateFlow()

    /**
     * This is the socket service's own flow, and handleApiCall reads its current value to refuse
     * requests unless it is CONNECTED.
     */
    override val connectionStatus = socketService.connectionStatus

    /**
     * Stays null until a ChangeOperator event arrives; typing events received before then are
     * dropped because handleOperatorTypingEvent copies through a null-safe call.
     */
    internal val _operator = MutableStateFlow<Operator?>(null)
    override val operator = _operator.asStateFlow()

    /**
     * As a StateFlow it keeps only the latest failure, so a collector slower than a burst of
     * errors sees only the last one.
     */
    internal val _error = MutableStateFlow<Throwable?>(null)
    override val error = _error.asStateFlow()

    /**
     * Filled only from start's response, and validateFieldSet checks against it, so before a
     * successful start every non-empty field set is rejected as unknown.
     */
    private val _customFields = MutableStateFlow<List<CustomField>>(listOf())
    override val customFields = _customFields.asStateFlow()

    /**
     * Returns the stored client key, the same value start saves and sends to the repository.
     */
    override val clientPhone: String?
        get() = preferenceManager.clientKey

    init {
        Napier.i("Initializing PririNor", tag = "PririNor")
        // Subscribe to stored messages and socket events
        with(coroutineScope) {
            launch { MessagesCollectionJob(this@PririNor).invoke() }
            // A failure in one collector must not stop the others, so each stream has its own
            // child of the supervised scope, and its exception is reported to the error flow.
            launch { collectNewMessages() }
            launch { collectMessageReads() }
            launch { collectChangeOperators() }
            launch { collectOperatorTyping() }
            launch { SocketErrorCollectionJob(this@PririNor).invoke() }
        }
    }

    /**
     * Passing null makes start reuse the key saved by an earlier run.
     */
    override suspend fun start(): String? = start(null)

    /**
     * The connection check is off because the socket is only connected once this call succeeds. On
     * success the key is saved before connecting, so later calls find it. The stored key is
     * returned even when the call fails, so a failed first start with nothing stored returns null.
     */
    override suspend fun start(clientId: String?): String? {
        Napier.i("Connecting...", tag = "PririNor")
        handleApiCall(
            apiCall = { messageRepository.start(clientId ?: preferenceManager.clientKey) },
            checkConnect = false,
            onSuccess = {
                val clientKey = it.clientKey
                it.customFields?.let { cf -> _customFields.emit(cf.map { field -> field.toDomain() }) }
                preferenceManager.clientKey = clientKey
                socketService.connect(clientKey)
            }
        )
        return preferenceManager.clientKey
    }

    /**
     * Only disconnects the socket; the collectors keep running and the store stays open, unlike
     * close.
     */
    override suspend fun stop() {
        Napier.i("Disconnecting...", tag = "PririNor")
        socketService.disconnect()
    }

    override suspend fun fetchMessages() = fetchMessagesWithDate()

    /**
     * The oldest message is captured before the flush, so with both flags set the request is still
     * bounded by the date held before clearing. With only clear set, both bounds are null.
     */
    override suspend fun fetchMessages(loadMore: Boolean?, clear: Boolean?) {
        var earliestMsg: Message? = null
        if (loadMore == true) {
            earliestMsg = _messages.value.lastOrNull()
        }
        if (clear == true) {
            messageRepository.flushMessages()
        }
        fetchMessagesWithDate(null, earliestMsg?.date)
    }

    /**
     * With an empty list both bounds are null, so this behaves like a full fetch.
     */
    override suspend fun fetchNewMessages() = fetchMessagesWithDate(_messages.value.firstOrNull()?.date, null)

    /**
     * Requires a saved key and a connected socket; the response data is handed to
     * MessagesDtoHandler together with this instance.
     */
    private suspend fun fetchMessagesWithDate(last: Instant? = null, first: Instant? = null) =
        runWithClientKey { clientKey ->
            handleApiCall(
                apiCall = { messageRepository.fetchMessages(clientKey, last, first) },
                onSuccess = { data -> MessagesDtoHandler(this).invoke(data) }
            )
        }

    /**
     * The message is stored as SENDING before any network call, so it shows locally at once.
     * inboxMessage rethrows any failure after reporting it, and the catch marks the stored message
     * NOT_DELIVERED.
     */
    override suspend fun sendMessage(msg: String) {
        val message = createMessage(msg)
        try {
            inboxMessage(message)
        } catch (e: Exception) {
            messageRepository.updateMessage(message) {
                it.status = DeliveryStatus.NOT_DELIVERED.status
            }
        }
    }

    /**
     * The attachment's link starts as the local file path, which is how it is found here. A
     * successful upload replaces the link with the server path and marks it SENT, and only then is
     * the local file cleared. The message is reloaded so the posted copy carries the new link. If
     * the reload finds nothing, the first copy is used. A failed upload marks the attachment,
     * rethrows, and this catch marks the message NOT_DELIVERED.
     */
    override suspend fun sendMessage(msg: String, attachedFile: AttachedFile) {
        val messageDb = createMessage(msg, attachedFile)
        try {
            messageDb.attachments.find { it.link == attachedFile.filePath }?.let {
                uploadAttach(attachedFile, it)
                attachedFile.clearFile()
            }
            inboxMessage(messageRepository.getMessage(messageDb.id.toString(), messageDb.realId) ?: messageDb)
        } catch (e: Exception) {
            messageRepository.updateMessage(messageDb) {
                it.status = DeliveryStatus.NOT_DELIVERED.status
            }
        }
    }

    /**
     * Both the caller's status and the stored status must be NOT_DELIVERED, so a stale Message
     * object cannot resend a message that has already moved on.
     */
    override suspend fun resendMessage(message: Message) {
        if (message.status != DeliveryStatus.NOT_DELIVERED) return
        var messageDb = messageRepository.getMessage(message.id, message.realId) ?: return
        if (messageDb.status != DeliveryStatus.NOT_DELIVERED.status) return
        try {
            var uploadingAttach = false
            // Only failed attachments are uploaded again, each rebuilt from its stored record. The
            // first upload that fails throws out of the loop, so later attachments are not tried.
            messageDb.attachments.forEach {
                if (it.status == DeliveryStatus.NOT_DELIVERED.status) {
                    uploadingAttach = true
                    uploadAttach(AttachedFile.fromDb(it), it)
                }
            }
            messageRepository.updateMessage(messageDb) { it.status = DeliveryStatus.SENDING.status }
            // Reloading is needed only after uploads, which changed attachment links in the store.
            messageDb = if (uploadingAttach) messageRepository.getMessage(message.id, message.realId) ?: messageDb else messageDb
            inboxMessage(messageDb)
        } catch (e: Exception) {
            messageRepository.updateMessage(messageDb) { it.status = DeliveryStatus.NOT_DELIVERED.status }
        }
    }

    /**
     * Reports to the server that incoming messages were read, then marks OUT messages read
     * locally. Read events from the socket mark IN messages instead.
     */
    override suspend fun read(): Unit = runWithClientKey { clientKey ->
        handleApiCall(
            apiCall = { messageRepository.read(clientKey) },
            onSuccess = { messageRepository.markAsRead(MessageType.OUT) }
        )
    }

    /**
     * Confirms delivery of the newest stored message by its server id; nothing happens when the
     * store is empty.
     */
    override suspend fun delivery() {
        val lastMessage = messageRepository.getLastMessage()
        if (lastMessage != null) {
            delivery(lastMessage.realId.toString())
        }
    }

    override suspend fun delivery(id: String) {
        Napier.i("delivery: $id", tag = "PririNor")
        runWithClientKey { clientKey ->
            handleApiCall(
                apiCall = { messageRepository.delivery(clientKey, id) },
                onSuccess = { Napier.d("delivered: $id", tag = "PririNor") }
            )
        }
    }

    /**
     * Disconnects before wiping the key and the messages. Afterwards, start without a clientId
     * sends no stored key, while the collectors stay active.
     */
    override suspend fun flushAll() {
        stop()
        preferenceManager.clearPreferences()
        messageRepository.flushMessages()
    }

    /**
     * Unknown field ids are reported together in one UnknownFieldSetException and nothing is sent.
     * For example, fieldSet {3 to "x"}, name "A" and an empty phone, with field 3 known, sends
     * {"3": "x", "name": "A"}.
     */
    override suspend fun sendClientParams(name: String, phone: String, fieldSet: Map<Int, String>) {
        val unknownFields = validateFieldSet(fieldSet)
        if (unknownFields.isNotEmpty()) {
            _error.emit(UnknownFieldSetException(unknownFields))
            return
        }
        // associate builds a LinkedHashMap, so this cast succeeds and the entries keep fieldSet's
        // order.
        val clientFields = fieldSet.entries.associate { it.key.toString() to it.value } as MutableMap<String, String>
        if (name.isNotEmpty()) {
            clientFields["name"] = name
        }
        if (phone.isNotEmpty()) {
            clientFields["phone"] = phone
        }
        Napier.i("Send client params: $clientFields", tag = "PririNor")
        runWithClientKey { clientKey ->
            handleApiCall(
                apiCall = { clientRepository.sendClientParams(clientKey, clientFields) }
            )
        }
    }

    override fun close() {
        Napier.i("Close PririNor", tag = "PririNor")
        socketService.close()
        // Cancelling the scope stops every collector started in init, so this instance stops
        // receiving updates after close(), and none reads the store once it is closed.
        coroutineScope.cancel()
        messageRepository.close()
        Napier.takeLogarithm()
    }


    /**
     * Runs on the caller's thread against the local store and maps each result with the current
     * settings.
     */
    override fun fullTextSearch(query: String): List<Message> {
        return messageRepository.fullTextSearch(query).map { it.toDomain(settings) }
    }

    override fun searchByQuery(query: String, options: SearchOptions?): List<Message> {
        return messageRepository.searchByQuery(query, options).map { it.toDomain(settings) }
    }

    /**
     * Returns every key with no custom field of that id, checking each key against the whole list;
     * an empty map yields an empty list.
     */
    private fun validateFieldSet(fieldSet: Map<Int, String>): List<Int> {
        return fieldSet.keys.filter { key -> customFields.value.find { it.id == key } == null }
    }

    /**
     * Rethrowing from onError makes an upload failure leave this method, which the senders rely on
     * to mark the message NOT_DELIVERED.
     */
    private suspend fun uploadAttach(
        file: AttachedFile,
        attachmentDb: AttachmentDb
    ) {
        handleApiCall(
            apiCall = { messageRepository.uploadAttach(file) },
            onError = {
                messageRepository.updateAttachment(attachmentDb) {
                    it.status = DeliveryStatus.NOT_DELIVERED.status
                }
                throw it
            },
            onSuccess = { uploadResult ->
                messageRepository.updateAttachment(attachmentDb) {
                    it.status = DeliveryStatus.SENT.status
                    it.link = uploadResult.contentPath
                }
            }
        )
    }

    /**
     * Client-written messages are stored with type IN and a date in whole seconds, for example
     * 5,999 ms becomes 5. The repository's returned copy is what later updates and lookups use.
     */
    private suspend fun createMessage(msg: String, attachment: IAttachment? = null): MessageDb {
        val message = MessageDb().apply {
            text = msg
            read = ReadStatus.UNREAD.status
            status = DeliveryStatus.SENDING.status
            type = MessageType.IN.type
            date = (Clock.System.now().toEpochMilliseconds() / 1000).toInt()
            if (attachment != null) {
                attachments = realmListOf(AttachmentDb().apply {
                    link = attachment.filePath
                    contentType = attachment.mimeType
                    originalFileName = attachment.originalName
                    fileSize = attachment.fileSize
                    status = DeliveryStatus.SENDING.status
                })
            }
        }
        return messageRepository.addMessage(message)
    }

    /**
     * Both error handlers rethrow, so a missing key, a closed connection or a failed request
     * reaches the sender's catch after being reported.
     */
    private suspend fun inboxMessage(messageDb: MessageDb) =
        runWithClientKey(
            onError = { throw it },
            action = { clientKey ->
                handleApiCall(
                    apiCall = { messageRepository.inboxMessage(clientKey, messageDb) },
                    onError = { throw it },
                    onSuccess = {
                        messageRepository.updateMessage(messageDb) {
                            it.status = DeliveryStatus.SENT.status
                        }
                    }
                )
            }
        )

    /**
     * Errors go to the error flow instead of propagating, so one bad event does not end the
     * collector that calls this.
     */
    internal suspend fun handleNewMessage(message: MessageEvent) {
        try {
            messageRepository.createOrUpdateMessage(message)
        } catch (e: Exception) {
            _error.emit(e)
        }
    }

    internal suspend fun handleMessageRead() {
        try {
            messageRepository.markAsRead(MessageType.IN)
        } catch (e: Exception) {
            _error.emit(e)
        }
    }

    /**
     * Replaces the whole operator, including its typing state, with the mapped event.
     */
    internal fun handleChangeOperator(changeOperator: ChangeOperator) {
        _operator.value = changeOperator.toDomain(settings)
    }

    internal fun handleOperatorTypingEvent(operatorTyping: ChangeOperatorTyping) {
        // Changes only the typing field of the current operator.
        _operator.value = _operator.value?.copy(typing = operatorTyping.status)
    }

    // Runs a request, reporting failures to the error flow and to onError
    private suspend fun <T> handleApiCall(
        apiCall: suspend () -> NetworkResult<T>,
        checkConnect: Boolean? = true,
        onError: (suspend (Exception) -> Unit)? = null,
        onSuccess: (suspend (T) -> Unit)?  = null,
    ) {
        try {
            // checkConnect is nullable; only true enforces the check, so null acts like false.
            if (checkConnect == true && connectionStatus.value != ConnectionState.CONNECTED) {
                throw MissedConnectionException()
            }
            val result = apiCall()
            when(result) {
                is NetworkResult.Error -> {
                    _error.emit(result.error)
                    // If the result carries no error, null is emitted, which clears the error
                    // flow, and a plain Exception goes to onError. If onError throws here, the
                    // catch below reports the throwable and calls onError again, and that second
                    // throw leaves this method.
                    onError?.invoke(result.error ?: Exception())
                }
                is NetworkResult.Success -> {
                    // A success with null data returns without calling either handler, so the
                    // caller's state is left as it was, for example an attachment still marked
                    // SENDING.
                    onSuccess?.invoke(result.data ?: return)
                }
            }
        } catch (e: Exception) {
            _error.emit(e)
            onError?.invoke(e)
        }
    }

    /**
     * Without a saved key the action never runs. ClientIsNotAuthorizedException is reported, and
     * it is passed on only when onError is given.
     */
    private suspend fun runWithClientKey(
        onError: (suspend (Exception) -> Unit)? = null,
        action: suspend (String) -> Unit
    ) {
        val clientKey = preferenceManager.clientKey
        if (clientKey != null) action(clientKey) else {
            val e = ClientIsNotAuthorizedException()
            _error.emit(e)
            onError?.invoke(e)
        }
    }

    companion object {}
}
