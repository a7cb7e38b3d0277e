/*
 * Runs a Ktor request and wraps its decoded body, or the caught failure, in a NetworkResult. The
 * body is decoded through the shared Json format when a serializer is given, or else through the
 * client's own body conversion. For 3xx, 4xx and 5xx exceptions the response body is parsed as the
 * server's error JSON, and its message and code, when present, replace the exception text and HTTP
 * status. getError gives null instead of throwing when that body does not parse.
 */
package com.pririnor.pririnor_sdk.datasource.utils

import com.pririnor.pririnor_sdk.datasource.network.models.ApiError
import com.pririnor.pririnor_sdk.datasource.network.models.ApiInternalError
import com.pririnor.pririnor_sdk.exceptions.NetworkException

import io.github.aakira.napier.Napier
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException

suspend inline fun <reified T> safeApiCall(
    serializer: DeserializationStrategy<T>? = null,
    apiCall: () -> HttpResponse
): NetworkResult<T> =
    try {
        val response = apiCall()

        val body = if (serializer != null) {
            format.decodeFromString(serializer, response.bodyAsText())
        } else response.body<T>()

        NetworkResult.Success(body)
    } catch (e: RedirectResponseException) {
        //3xx - responses
        val responseContent = e.response.readRawBytes().decodeToString()
        // A body that is not the error JSON (HTML, plain text, empty) falls back to the
        // exception text and the HTTP status.
        val error = getError<ApiError>(responseContent) ?: ApiError(null)
        NetworkResult.Error(
            NetworkException(
                error.statusMessage ?: e.message,
                error.statusCode ?: e.response.status.value
            )
        )
    } catch (e: ClientRequestException) {
        //4xx - responses
        val error = getError<ApiError>(e.response.bodyAsText()) ?: ApiError(null)
        NetworkResult.Error(
            NetworkException(
                error.statusMessage ?: e.message,
                error.statusCode ?: e.response.status.value
            )
        )
    } catch (e: ServerResponseException) {
        //5xx - responses
        val error =
            if (e.response.status.value != 502) getError<ApiInternalError>(
                e.response.readRawBytes().decodeToString()
            ) ?: ApiInternalError(null, null) else ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
        NetworkResult.Error(
            NetworkException(
                error.statusMessage ?: e.message,
                error.statusCode ?: e.response.status.value
            )
        )
    } catch (e: NoTransformationFoundException) {
        // Raised when the client has no converter for T in response.body; reported with code 0,
        // like the generic case.
        NetworkResult.Error(NetworkException.noTransformationFound(0))
    } catch (e: Exception) {
        Napier.e(e.message ?: "", e, "PririNor: Network Error")
        // Everything else, such as a connection failure or a SerializationException from the
        // explicit serializer, is logged under this tag and mapped to code 0.
        NetworkResult.Error(NetworkException.unknownError(0))
    }

/**
 * Returns null when the content doesn't match T.
 */
inline fun <reified T> getError(responseContent: String): T? {
    // Only SerializationException becomes null; any other exception thrown while decoding
    // propagates out of the calling catch branch.
    return try {
        format.decodeFromString<T>(responseContent)
    } catch (e: SerializationException) {
        null
    }
}
