/*
 * Maps integer read codes, 0 and 1, to enum constants.
 */
package com.pririnor.pririnor_sdk.domain.entities

enum class ReadStatus(val status: Int) {
    UNREAD(0), READ(1);

    companion object {
        fun fromInt(status: Int): ReadStatus {
            // Throws NoSuchElementException for any other code.
            return ReadStatus.values().first { it.status == status }
        }
    }

}
