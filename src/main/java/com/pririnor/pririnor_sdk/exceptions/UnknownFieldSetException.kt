/*
 * Signals that some field numbers were not recognized and lists them in unknownFields.
 */
package com.pririnor.pririnor_sdk.exceptions

class UnknownFieldSetException(
    val unknownFields: List<Int>
) : Exception(UNKNOWN_FILED_SET) {
    companion object {
        const val UNKNOWN_FILED_SET = "Some fields is unknown"
    }
}
