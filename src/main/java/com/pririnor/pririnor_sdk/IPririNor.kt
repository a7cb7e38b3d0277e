/*
 * Declares the SDK's public contract. Chat state (messages, connection, operator, last error,
 * custom fields) is exposed as read-only StateFlows that callers collect. Suspend functions start
 * and stop the session, load, send and mark messages. Plain functions search messages without
 * suspending.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import com.pririnor.pririnor_sdk.domain.entities.CustomField
import com.pririnor.pririnor_sdk.domain.entities.Message
import com.pririnor.pririnor_sdk.domain.entities.Operator
import com.pririnor.pririnor_sdk.utils.SearchOptions
import kotlinx.coroutines.flow.StateFlow

interface IPririNor {

    val messages : StateFlow<List<Message>>
    val connectionStatus : StateFlow<ConnectionState>
    val operator : StateFlow<Operator?>
    val error : StateFlow<Throwable?>
    val clientPhone : String?
    val customFields : StateFlow<List<CustomField>>
    suspend fun flushAll()
    suspend fun start() : String?

    suspend fun start(clientId: String? = null) : String?

    suspend fun stop()
    suspend fun fetchMessages()

    suspend fun fetchMessages(loadMore: Boolean? = false, clear: Boolean? = false)

    suspend fun fetchNewMessages()

    suspend fun sendMessage(msg: String)

    suspend fun sendMessage(msg: String, attachedFile: AttachedFile)

    suspend fun resendMessage(message: Message)

    suspend fun read()

    suspend fun delivery()

    suspend fun delivery(id: String)

    fun fullTextSearch(query: String): List<Message>

    /**
     * options defaults to a new SearchOptions, but since it is nullable an explicit null can also
     * be passed.
     */
    fun searchByQuery(query : String, options : SearchOptions? = SearchOptions()): List<Message>

    suspend fun sendClientParams(
        name: String = "",
        phone: String = "",
        fieldSet: Map<Int, String> = mapOf()
    )

    fun close()
}
