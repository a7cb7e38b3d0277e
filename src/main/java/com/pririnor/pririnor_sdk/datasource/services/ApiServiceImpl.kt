/*
 * Implements ApiService by turning each call into one Ktor request against a type-safe route
 * resource and returning the raw HttpResponse for the caller to decode. Every request is sent with
 * the injected HttpClient, and most attach settings.authToken, each in its own way: as a route
 * parameter, inside a JSON body DTO or as a multipart form field. JSON posts declare their content
 * type before setting the DTO body, while the upload builds its own multipart body. The only state
 * held is the injected client and settings.
 */
package com.pririnor.pririnor_sdk.datasource.services

import com.pririnor.pririnor_sdk.IAttachment
import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.network.models.DeliveryRequestDto
import com.pririnor.pririnor_sdk.datasource.network.models.InboxRequestDto
import com.pririnor.pririnor_sdk.datasource.network.models.ReadRequestDto
import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsRequestDto
import com.pririnor.pririnor_sdk.datasource.network.resources.Delivery
import com.pririnor.pririnor_sdk.datasource.network.resources.Inbox
import com.pririnor.pririnor_sdk.datasource.network.resources.Messages
import com.pririnor.pririnor_sdk.datasource.network.resources.Read
import com.pririnor.pririnor_sdk.datasource.network.resources.SendClientParams
import com.pririnor.pririnor_sdk.datasource.network.resources.Start
import com.pririnor.pririnor_sdk.datasource.network.resources.UploadAttach
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.datetime.Instant

/**
 * Holds no state of its own; each method reads settings.authToken when it runs.
 */
internal class ApiServiceImpl(
    private val httpClient: HttpClient,
    private val settings: Settings
) : ApiService {

    /**
     * The auth token goes into the Start resource as id and the client key as clientKey; a null
     * clientId leaves clientKey null.
     */
    override suspend fun start(clientId: String?): HttpResponse {
        return httpClient.post(resource = Start(id = settings.authToken, clientKey = clientId))
    }

    override suspend fun messages(
        clientId: String,
        lastMessageDate: Instant?,
        firstMessageDate: Instant?
    ): HttpResponse {
        // Dates are passed as whole epoch seconds, so sub-second precision is dropped, e.g. an
        // Instant 1.9 s past the epoch becomes 1; null dates stay null.
        return httpClient.get(
            resource = Messages(
                clientId = clientId,
                widgetToken = settings.authToken,
                lastMessageDate = lastMessageDate?.epochSeconds,
                firstMessageDate = firstMessageDate?.epochSeconds
            )
        ).body()
    }

    /**
     * Sends the caller's DTO unchanged; unlike read and delivery, no token is added here.
     */
    override suspend fun inbox(request: InboxRequestDto): HttpResponse {
        return httpClient.post(resource = Inbox()) {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Builds the body from the auth token plus the client id, so callers supply only the id.
     */
    override suspend fun read(clientId: String): HttpResponse {
        return httpClient.post(resource = Read()) {
            contentType(ContentType.Application.Json)
            setBody(
                ReadRequestDto(
                    widgetToken = settings.authToken,
                    clientId = clientId
                )
            )
        }
    }

    override suspend fun delivery(clientId: String, id: String): HttpResponse {
        return httpClient.post(resource = Delivery()) {
            contentType(ContentType.Application.Json)
            setBody(
                DeliveryRequestDto(
                    widgetToken = settings.authToken,
                    clientId = clientId,
                    id = id
                )
            )
        }
    }

    override suspend fun uploadAttach(attachment: IAttachment): HttpResponse {
        return httpClient.post(resource = UploadAttach()) {
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // In the multipart body the token travels as a plain form field named
                        // widget_token.
                        append("widget_token", settings.authToken)
                        // The file bytes go in one part under attachments[], with their own
                        // content type and filename headers.
                        append(
                            key = "attachments[]",
                            value = attachment.byteArray,
                            headers = Headers.build {
                                append(HttpHeaders.ContentType, attachment.mimeType)
                                // Spaces in the original name become underscores before it is
                                // quoted, e.g. "my photo.png" is sent as my_photo.png.
                                append(
                                    HttpHeaders.ContentDisposition,
                                    "filename=\"${attachment.originalName.replace(" ", "_")}\""
                                )
                            }
                        )
                    }
                )
            )
        }
    }

    /**
     * Posts the caller's DTO as JSON without adding the auth token.
     */
    override suspend fun sendClientParams(request: SendClientParamsRequestDto): HttpResponse {
        return httpClient.post(resource = SendClientParams()) {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
