/*
 * Converts socket messages to and from SocketEvent objects through the same format that
 * safeApiCall and getError use.
 */
package com.pririnor.pririnor_sdk.datasource.utils

import com.pririnor.pririnor_sdk.datasource.network.events.BaseEvent
import com.pririnor.pririnor_sdk.datasource.network.events.SocketEvent

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Throws(Exception::class)
internal inline fun socketEventDeserialize(msg: String): SocketEvent<BaseEvent> {
    return format.decodeFromString(SocketEvent.serializer(BaseEvent.serializer()), msg)
}

@Throws(Exception::class)
internal inline fun socketEventSerialize(event: SocketEvent<out BaseEvent>): String {
    return format.encodeToString(event)
}

val format = Json {
    // Extra fields in incoming JSON are skipped instead of failing, and isLenient also accepts
    // unquoted keys and string values.
    ignoreUnknownKeys = true
    isLenient = true
}
