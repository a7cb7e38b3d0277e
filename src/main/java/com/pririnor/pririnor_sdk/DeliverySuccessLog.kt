package com.pririnor.pririnor_sdk

import io.github.aakira.napier.Napier

internal class DeliverySuccessLog(private val id: String) {

    /**
     * Ignores the Unit result and logs only the id under the PririNor tag.
     */
    suspend operator fun invoke(data: Unit) {
        Napier.i("delivery success: $id", tag = "PririNor")
    }
}
