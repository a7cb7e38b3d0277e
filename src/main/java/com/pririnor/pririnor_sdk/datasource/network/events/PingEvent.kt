/*
 * Serializable event with no fields beyond BaseEvent; its companion keeps two strings, the ping
 * action name and "pong".
 */
package com.pririnor.pririnor_sdk.datasource.network.events

import kotlinx.serialization.Serializable

@Serializable
internal class PingEvent : BaseEvent() {
    companion object {
        const val ACTION_NAME = "ping"
        const val PONG = "pong"
    }
}
