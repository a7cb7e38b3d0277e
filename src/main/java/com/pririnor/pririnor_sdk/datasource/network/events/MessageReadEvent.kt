/*
 * Serializable event with no fields beyond BaseEvent, plus a constant holding its action name.
 */
package com.pririnor.pririnor_sdk.datasource.network.events

import kotlinx.serialization.Serializable

@Serializable
internal class MessageReadEvent : BaseEvent() {
    companion object {
        const val ACTION_NAME = "message_read"
    }
}
