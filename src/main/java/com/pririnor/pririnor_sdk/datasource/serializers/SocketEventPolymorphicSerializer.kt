/*
 * Converts socket frames to and from SocketEvent by inspecting the raw JSON instead of a type
 * discriminator, so it requires a JSON decoder or encoder. Decoding turns a primitive into Simple,
 * an object with action_name into Action, one with event_id into ID, and any other object into
 * Unknown. Subclasses choose the payload serializer through the two abstract selectors. Encoding
 * reverses the Simple, Action and ID cases, finding the payload serializer through the serializers
 * module for the base class.
 */
package com.pririnor.pririnor_sdk.datasource.serializers

import com.pririnor.pririnor_sdk.datasource.network.events.SocketEvent
import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.serializerOrNull

/**
 * baseClass names the descriptor and is the scope for polymorphic payload lookups when encoding.
 */
internal abstract class SocketEventPolymorphicSerializer<T : Any>(
    private val baseClass: KClass<T>,
) : KSerializer<SocketEvent<out T>> {

    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildSerialDescriptor("SocketEventPolymorphicSerializer<${baseClass.simpleName}>", PolymorphicKind.SEALED)

    override fun deserialize(decoder: Decoder): SocketEvent<T> {
        require(decoder is JsonDecoder)
        val element = decoder.decodeJsonElement()
        // JsonNull is itself a JsonPrimitive, so a null frame becomes Simple with content "null";
        // a JSON array reaches the last branch and throws IllegalArgumentException.
        return when (element) {
            is JsonPrimitive -> {
                // Simple
                SocketEvent.Simple(element.content) as SocketEvent<T>
            }

            is JsonObject -> {
                when {
                    // action_name is tested first, so an object that has both action_name and
                    // event_id is read as Action.
                    element.containsKey(EventFields.ACTION_NAME) -> {
                        // Action
                        deserializeActionEvent(decoder, element)
                    }

                    element.containsKey(EventFields.EVENT_ID) -> {
                        // ID
                        deserializeIDEvent(decoder, element)
                    }

                    else -> {
                        // Unknown
                        SocketEvent.Unknown(element.jsonObject) as SocketEvent<T>
                    }
                }
            }

            else -> throw IllegalArgumentException("Failed requirement.")
        }
    }

    override fun serialize(encoder: Encoder, value: SocketEvent<out T>) {
        require(encoder is JsonEncoder)
        // Unknown values fall to the else branch and fail, so an Unknown event that was decoded
        // cannot be encoded again.
        val element: JsonElement = when (value) {
            is SocketEvent.Simple -> {
                JsonPrimitive(value.message)
            }

            is SocketEvent.Action -> {
                serializeActionEvent(encoder, value)
            }

            is SocketEvent.ID -> {
                // Only event_id is written; the payload carried by an ID event is not emitted.
                serializeIDEvent(value)
            }

            else -> error("Unknown event type")
        }
        encoder.encodeJsonElement(element)
    }

    private fun deserializeActionEvent(decoder: JsonDecoder, element: JsonObject): SocketEvent.Action<T> {
        // action_name must be a JSON primitive or jsonPrimitive throws; its content is taken
        // without quotes.
        val eventAction = element[EventFields.ACTION_NAME]!!.jsonPrimitive.content
        val actualSerializer: DeserializationStrategy<T> = selectActionDeserializer(eventAction)
        // A missing data key gives an Action with null data instead of an error; an explicit JSON
        // null is still passed to the payload serializer.
        val eventData = element[EventFields.DATA]?.let { jsonElement ->
            decoder.json.decodeFromJsonElement(actualSerializer, jsonElement)
        }
        return SocketEvent.Action(eventAction, eventData)
    }

    @OptIn(InternalSerializationApi::class)
    private fun serializeActionEvent(encoder: JsonEncoder, value: SocketEvent.Action<out T>) = buildJsonObject {
        put(EventFields.ACTION_NAME, value.actionName)
        // A null payload produces an object that holds only action_name.
        value.data?.let { data ->
            var polymorphicSerializer: SerializationStrategy<*>? = encoder.serializersModule.getPolymorphic(baseClass, data)
            if (polymorphicSerializer == null) {
                polymorphicSerializer = data::class.serializerOrNull()
                if (polymorphicSerializer == null) {
                    throwSubtypeNotRegistered(data::class, baseClass)
                }
            }

            @Suppress("UNCHECKED_CAST")
            val actualSerializer = polymorphicSerializer as KSerializer<T>
            val dataElement = encoder.json.encodeToJsonElement(actualSerializer, data)
            put(EventFields.DATA, dataElement)
        }
    }

    /**
     * Receives the action_name content and returns the strategy used to decode the data field.
     */
    protected abstract fun selectActionDeserializer(actionName: String): DeserializationStrategy<T>

    private fun serializeIDEvent(value: SocketEvent.ID<out T>) = buildJsonObject {
        put(EventFields.EVENT_ID, value.id)
    }

    private fun deserializeIDEvent(decoder: JsonDecoder, element: JsonObject): SocketEvent.ID<T> {
        val actualSerializer = selectIDDeserializer(element)
        // The whole object, event_id included, goes to the chosen serializer, so payload fields
        // sit next to event_id rather than under data.
        val data = decoder.json.decodeFromJsonElement(actualSerializer, element)
        val id = element[EventFields.EVENT_ID]!!.jsonPrimitive.content
        return SocketEvent.ID(id, data)
    }

    /**
     * Receives the full frame object so a subclass can choose the serializer by its contents.
     */
    protected abstract fun selectIDDeserializer(element: JsonObject): DeserializationStrategy<T>

    private fun throwSubtypeNotRegistered(subClass: KClass<*>, baseClass: KClass<*>): Nothing {
        // simpleName is null for anonymous classes, so toString is used then.
        val subClassName = subClass.simpleName ?: subClass.toString()
        val scope = "in the scope of '${baseClass.simpleName}'"

        throw SerializationException(
            "Class '$subClassName' is not registered for polymorphic serialization $scope.\n" +
                "Mark the base class as 'sealed' or register the serializer explicitly.",
        )
    }
}
