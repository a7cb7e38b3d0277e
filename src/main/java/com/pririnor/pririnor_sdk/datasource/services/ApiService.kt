package com.pririnor.pririnor_sdk.datasource.services

import com.pririnor.pririnor_sdk.IAttachment
import com.pririnor.pririnor_sdk.datasource.network.models.InboxRequestDto
import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsRequestDto
import io.ktor.client.statement.HttpResponse
import kotlinx.datetime.Instant

/***
 * PririNor api service
 */
internal interface ApiService {
    /***
     * This method is called when the chat window is opened, and allows you to check the availability of the chat,
     * receive user ranking data and settings.
     */
    suspend fun start(clientId: String? = null): HttpResponse

    /***
     * Get the client messages from the pririnor server.
     */
    suspend fun messages(clientId: String, lastMessageDate: Instant?, firstMessageDate: Instant?): HttpResponse

    /***
     * The method is used to send a request for the id of the available chat group.
     */
    suspend fun inbox(request: InboxRequestDto): HttpResponse

    /***
     * Use this method to let the server know that the client has read all the messages.
     */
    suspend fun read(clientId: String): HttpResponse

    /***
     * Use this method to let the server know that the message has been delivered to the client.
     */
    suspend fun delivery(clientId: String, id: String): HttpResponse

    /***
     * Uploading files to the server.
     */
    suspend fun uploadAttach(attachment: IAttachment): HttpResponse

    /***
     * Sending the client's information to the server.
     */
    suspend fun sendClientParams(request: SendClientParamsRequestDto): HttpResponse
}
