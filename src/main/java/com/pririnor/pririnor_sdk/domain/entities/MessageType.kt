/*
 * Maps integer message-type codes to enum constants through each constant's type value.
 */
package com.pririnor.pririnor_sdk.domain.entities

enum class MessageType(val type: Int) {
    IN(1), OUT(2), AUTO(3), SYSTEM(4), RATING_IN(5), RATING_OUT(6), COMMENT(7);

    companion object {
        fun fromInt(type: Int): MessageType {
            // Throws NoSuchElementException when no constant has this code.
            return MessageType.values().first { it.type == type }
        }
    }
}
