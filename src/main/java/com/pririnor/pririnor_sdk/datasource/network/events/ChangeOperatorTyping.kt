/*
 * Event payload that tells whether the operator is typing, with its own ACTION_NAME action string.
 */
package com.pririnor.pririnor_sdk.datasource.network.events

import kotlinx.serialization.Serializable

@Serializable
public data class ChangeOperatorTyping(
    val status: Boolean
) : BaseEvent() {
    public companion object {
        public const val ACTION_NAME: String = "change operator_typing"
    }
}
