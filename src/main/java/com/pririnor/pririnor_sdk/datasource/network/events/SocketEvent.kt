package com.pririnor.pririnor_sdk.datasource.network.events

import com.pririnor.pririnor_sdk.datasource.serializers.EventTypeSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = EventTypeSerializer::class)
sealed class SocketEvent<T> {
    /**
     * This event type contains an ID.
     */
    data class ID<T>(
        val id: String,
        val data: T? = null
    ) : SocketEvent<T>()

    /**
     * This event type does not contain an ID, only an action name.
     */
    data class Action<T>(
        val actionName: String,
        val data: T? = null
    ) : SocketEvent<T>()

    /**
     * Simple and Unknown fix T to Any? and carry no typed payload.
     */
    data class Simple(val message: String) : SocketEvent<Any?>()
    data class Unknown(val details: JsonObject) : SocketEvent<Any?>()
}
