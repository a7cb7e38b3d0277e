/*
 * Rethrows the given exception unchanged from a suspending call.
 */
package com.pririnor.pririnor_sdk

internal class InboxErrorThrower {

    suspend operator fun invoke(error: Exception) {
        throw error
    }
}
