/*
 * Sets up socket event decoding for BaseEvent payloads. Action events are matched by their action
 * name to one of four event serializers, and every ID-tagged event is decoded as ConfirmEvent. The
 * inherited deserialize method inspects the raw JSON and calls these two selectors. The descriptor
 * here only describes the four wire shapes and plays no part in routing.
 */
package com.pririnor.pririnor_sdk.datasource.serializers

import com.pririnor.pririnor_sdk.datasource.network.events.BaseEvent
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperator
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperatorTyping
import com.pririnor.pririnor_sdk.datasource.network.events.ConfirmEvent
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.events.MessageReadEvent
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal class EventTypeSerializer(
    dataSerializer: KSerializer<BaseEvent>,
) : SocketEventPolymorphicSerializer<BaseEvent>(BaseEvent::class) {

    /**
     * Describes the Action, ID, Simple and Unknown shapes, with Action and ID nesting the payload
     * descriptor under data. The dataSerializer constructor argument is used for nothing but this
     * descriptor.
     */
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildSerialDescriptor("SocketEventPolymorphicSerializer<BaseEvent>", PolymorphicKind.SEALED) {
        element(
            "Action",
            buildClassSerialDescriptor("Action") {
                element<String>(EventFields.ACTION_NAME)
                element(EventFields.DATA, dataSerializer.descriptor)
            },
        )
        element(
            "ID",
            buildClassSerialDescriptor("ID") {
                element<String>(EventFields.ID)
                element(EventFields.DATA, dataSerializer.descriptor)
            },
        )
        element("Simple", dataSerializer.descriptor)
        element(
            "Unknown",
            buildClassSerialDescriptor("Unknown") {
                element<JsonElement>(EventFields.DETAILS)
            },
        )
    }

    /**
     * Receives the action_name string; for example, a frame whose action_name equals
     * MessageEvent.ACTION_NAME has its data decoded with MessageEvent.serializer(). Any other name
     * throws IllegalStateException, so a frame with an action not listed here fails to decode
     * entirely.
     */
    override fun selectActionDeserializer(actionName: String): DeserializationStrategy<BaseEvent> = when (actionName) {
        MessageEvent.ACTION_NAME -> {
            MessageEvent.serializer()
        }

        ChangeOperator.ACTION_NAME -> {
            ChangeOperator.serializer()
        }

        ChangeOperatorTyping.ACTION_NAME -> {
            ChangeOperatorTyping.serializer()
        }

        MessageReadEvent.ACTION_NAME -> {
            MessageReadEvent.serializer()
        }

        else -> error("Unknown event action: \"$actionName\"")
    }

    /**
     * The element is ignored, so every frame carrying event_id is decoded as ConfirmEvent, and the
     * base class hands it the whole object rather than a nested data field.
     */
    override fun selectIDDeserializer(element: JsonObject): DeserializationStrategy<BaseEvent> = ConfirmEvent.serializer()
}
