/*
 * A network failure that carries an integer error code beside its message. The companion factories
 * pair each fixed message with a code from the caller, so serverIsUnavailable(503) yields
 * errorCode 503 with the unavailable text.
 */
package com.pririnor.pririnor_sdk.exceptions

class NetworkException(message: String, code: Int) :
    Exception(message) {
    val errorCode: Int = code

    companion object {
        /**
         * Only this message constant is public, so callers can compare an exception's message
         * against it.
         */
        const val SERVER_IS_UNAVAILABLE = "Server is unavailable"
        fun serverIsUnavailable(errorCode: Int): NetworkException =
            NetworkException(
                message = SERVER_IS_UNAVAILABLE,
                code = errorCode
            )

        private const val UNKNOWN_ERROR = "An unknown error occurred"
        fun unknownError(errorCode: Int): NetworkException =
            NetworkException(message = UNKNOWN_ERROR, code = errorCode)

        private const val NO_TRANSFORMATION_FOUND = "Can't transformation request"
        fun noTransformationFound(errorCode: Int): NetworkException =
            NetworkException(message = NO_TRANSFORMATION_FOUND, code = errorCode)

        private const val CANT_RECONNECT = "Can't reconnect to the server"
        fun cantReconnect(errorCode: Int): NetworkException =
            NetworkException(message = CANT_RECONNECT, code = errorCode)
    }
}
