/*
 * Reads an upload response shaped as a one-key JSON object into an UploadAttachDto, using the key
 * as its first value and a string decoded from the entry's value as its second.
 */
package com.pririnor.pririnor_sdk.datasource.serializers

import com.pririnor.pririnor_sdk.datasource.network.models.UploadAttachDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class UploadAttachDtoSerializer : KSerializer<UploadAttachDto> {
    override val descriptor: SerialDescriptor = mapSerialDescriptor(String.serializer().descriptor, String.serializer().descriptor)

    override fun deserialize(decoder: Decoder): UploadAttachDto {
        require(decoder is JsonDecoder)
        val jsonObj = decoder.decodeJsonElement().jsonObject
        // Only the first entry is used, and an empty object makes first() throw
        // NoSuchElementException.
        val kvp = jsonObj.entries.first()
        // The primitive's text is parsed again as JSON, so a value of "\"x\"" ends up as x.
        return UploadAttachDto(
            kvp.key,
            decoder.json.decodeFromString(String.serializer(), kvp.value.jsonPrimitive.content)
        )
    }

    override fun serialize(encoder: Encoder, value: UploadAttachDto) {
        TODO()
    }
}
