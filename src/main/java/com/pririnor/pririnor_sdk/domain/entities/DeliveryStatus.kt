package com.pririnor.pririnor_sdk.domain.entities

enum class DeliveryStatus(val status: Int) {
    /**
     * unknown yet
     * */
    SENDING(0),

    /**
     * sent to Pririnor
     * */
    SENT(1),

    /**
     * delivered to customer
     * */
    DELIVERED(2),

    /**
     * failed to deliver to customer
     * */
    NOT_DELIVERED(3);

    companion object {
        /**
         * @param status: status code
         * @return DeliveryStatus by its code.
         * @throws NoSuchElementException if no status has this code.
         */
        fun fromInt(status: Int): DeliveryStatus {
            // values() copies the array on every call; duplicate codes would resolve to the first
            // declared.
            return values().first { it.status == status }
        }
    }
}
