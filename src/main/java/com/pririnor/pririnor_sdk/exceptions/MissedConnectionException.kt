/*
 * Thrown when no connection exists; a null message falls back to the default text.
 */
package com.pririnor.pririnor_sdk.exceptions

class MissedConnectionException(
    message: String? = null
) : Exception(message ?: MISSED_CONNECTION) {
    companion object {
        const val MISSED_CONNECTION = "Connect is not exists"
    }
}
