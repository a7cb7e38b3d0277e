package com.pririnor.pririnor_sdk.datasource.network.events

import com.pririnor.pririnor_sdk.datasource.serializers.EventTypeSerializer
import kotlinx.serialization.KSerializer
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

    companion object {
        fun <T> serializer(typeSerial0: KSerializer<T>): KSerializer<SocketEvent<T>> {
            // Both casts are unchecked under erasure, so T must be a BaseEvent subtype; a mismatch
            // surfaces only during serialization or deserialization.
            return EventTypeSerializer(typeSerial0 as KSerializer<BaseEvent>) as KSerializer<SocketEvent<T>>
        }
    }
}
