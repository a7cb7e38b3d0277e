/*
 * Maps a client field from its network model to the domain model, parsing the type string into
 * FieldType.
 */
package com.pririnor.pririnor_sdk.domain.mappers

import com.pririnor.pririnor_sdk.datasource.network.models.ClientFieldDto
import com.pririnor.pririnor_sdk.domain.entities.CustomField
import com.pririnor.pririnor_sdk.domain.entities.FieldType

fun ClientFieldDto.toDomain(): CustomField{
    return CustomField(id = id, name= name, type = FieldType.fromString(type), value = value)
}
