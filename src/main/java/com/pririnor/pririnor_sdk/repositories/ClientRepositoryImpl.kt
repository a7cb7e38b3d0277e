/*
 * Sends the client's parameters to the server through ApiService, together with the auth token
 * from Settings, and turns the outcome into a NetworkResult. A successful response body is
 * deserialized into SendClientParamsResponseDto. Ktor's 3xx, 4xx and 5xx exceptions become
 * NetworkException errors built from an error body parsed with getError. Where that body lacks a
 * field, the exception's own message and HTTP status fill in. Deserialization failures and every
 * other caught exception become fixed NetworkException errors, and the latter are also logged.
 */
package com.pririnor.pririnor_sdk.repositories

import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.network.models.ApiError
import com.pririnor.pririnor_sdk.datasource.network.models.ApiInternalError
import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsRequestDto
import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsResponseDto
import com.pririnor.pririnor_sdk.datasource.services.ApiService
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult
import com.pririnor.pririnor_sdk.datasource.utils.getError
import com.pririnor.pririnor_sdk.exceptions.NetworkException
import io.github.aakira.napier.Napier
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes

/**
 * Repository class that implements ClientRepository interface
 */
internal class ClientRepositoryImpl(
    private val settings: Settings,
    private val apiService: ApiService
) : ClientRepository {

    /**
     * Sends client's params to the server and retrieves the corresponding response.
     * @param clientKey A string representing the client's key.
     * @param fieldSet A map of string key-value pairs that represent the client's parameters.
     * @return NetworkResult that contains the API response for sending the client's params.
     */
    override suspend fun sendClientParams(
        clientKey: String,
        fieldSet: Map<String, String>
    ): NetworkResult<SendClientParamsResponseDto> {
        // Catch order matters: the status-specific Ktor exceptions and
        // NoTransformationFoundException must precede the final Exception catch, which would
        // otherwise absorb them.
        return try {
            val response = apiService.sendClientParams(
                SendClientParamsRequestDto(settings.authToken, clientKey, fieldSet)
            )
            // Deserialization happens inside the try, so a payload that cannot be transformed into
            // SendClientParamsResponseDto reaches the NoTransformationFoundException branch.
            NetworkResult.Success(response.body<SendClientParamsResponseDto>())
        } catch (e: RedirectResponseException) {
            // 3xx - responses
            val responseContent = e.response.readRawBytes().decodeToString()
            // A body that is not ApiError JSON gives an empty ApiError, so the fallbacks below apply.
            val networkError = getError<ApiError>(responseContent) ?: ApiError(null)
            // Fields from the server's error body take priority: a 301 whose parsed body has a
            // null statusCode still reports 301 with Ktor's exception message.
            NetworkResult.Error(
                NetworkException(
                    networkError.statusMessage ?: e.message,
                    networkError.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ClientRequestException) {
            // 4xx - responses
            val responseContent = e.response.bodyAsText()
            // The 4xx body is read with bodyAsText rather than raw-byte decoding, but the fallback
            // works the same way: a 404 with an unparsable body yields code 404 and Ktor's
            // message.
            val networkError = getError<ApiError>(responseContent) ?: ApiError(null)
            NetworkResult.Error(
                NetworkException(
                    networkError.statusMessage ?: e.message,
                    networkError.statusCode ?: e.response.status.value
                )
            )
        } catch (e: ServerResponseException) {
            // 5xx - responses
            val networkError: ApiInternalError = if (e.response.status.value == 502) {
                // A 502 never reads the body and always reports the fixed SERVER_IS_UNAVAILABLE
                // message with code 502.
                ApiInternalError(502, NetworkException.SERVER_IS_UNAVAILABLE)
            } else {
                val responseContent = e.response.readRawBytes().decodeToString()
                // Other 5xx bodies are parsed as ApiInternalError, and the all-null fallback lets
                // the real status and exception message through, e.g. a 503 with a non-JSON page
                // gives code 503.
                getError<ApiInternalError>(responseContent) ?: ApiInternalError(null, null)
            }

            NetworkResult.Error(
                NetworkException(
                    networkError.statusMessage ?: e.message,
                    networkError.statusCode ?: e.response.status.value
                )
            )
        } catch (e: NoTransformationFoundException) {
            NetworkResult.Error(NetworkException.noTransformationFound(0))
        } catch (e: Exception) {
            Napier.e(e.message ?: "", tag = "PririNor: Network Error", throwable = e)
            // The empty-string fallback is needed because Napier.e takes a non-null message; the
            // original exception is still passed along as the throwable.
            NetworkResult.Error(NetworkException.unknownError(0))
        }
    }

}
