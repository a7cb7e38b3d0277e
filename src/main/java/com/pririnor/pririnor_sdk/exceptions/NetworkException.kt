package com.pririnor.pririnor_sdk.exceptions

/**
 * errorCode travels with the message; the factories below fix only the message text.
 */
class NetworkException(errorMessage: String, val errorCode: Int) :
    Exception(errorMessage) {
    companion object {
        /**
         * This is the only public message constant, so callers can compare against it; the others
         * stay private.
         */
        const val SERVER_IS_UNAVAILABLE = "Server is unavailable"
        fun serverIsUnavailable(errorCode: Int): NetworkException =
            NetworkException(
                errorMessage = SERVER_IS_UNAVAILABLE,
                errorCode = errorCode
            )

        private const val UNKNOWN_ERROR = "An unknown error occurred"
        fun unknownError(errorCode: Int): NetworkException =
            NetworkException(errorMessage = UNKNOWN_ERROR, errorCode = errorCode)

        private const val NO_TRANSFORMATION_FOUND = "Can't transformation request"
        fun noTransformationFound(errorCode: Int): NetworkException =
            NetworkException(errorMessage = NO_TRANSFORMATION_FOUND, errorCode = errorCode)

        private const val CANT_RECONNECT = "Can't reconnect to the server"
        fun cantReconnect(errorCode: Int): NetworkException =
            NetworkException(errorMessage = CANT_RECONNECT, errorCode = errorCode)
    }
}
