/*
 * Thrown when the client is not authorized; a null message falls back to the default text.
 */
package com.pririnor.pririnor_sdk.exceptions

class ClientIsNotAuthorizedException(
    message: String? = null
) : Exception(message ?: CLIENT_IS_NOT_AUTHORIZED) {
    companion object {
        const val CLIENT_IS_NOT_AUTHORIZED = "Client is not authorized"
    }
}
