/*
 * Builds the domain Operator from either a REST model or a change-operator event, joining the
 * configured storage host and the avatar path into one URL.
 */
package com.pririnor.pririnor_sdk.domain.mappers

import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperator
import com.pririnor.pririnor_sdk.datasource.network.models.OperatorDto
import com.pririnor.pririnor_sdk.domain.entities.Operator
import com.pririnor.pririnor_sdk.utils.toUrl

internal fun OperatorDto.toDomain(settings: Settings): Operator = Operator(
    name = name,
    avatar = listOf(settings.storageHost, avatar).toUrl()
)

fun ChangeOperator.toDomain(settings: Settings): Operator = Operator(
    name = name,
    avatar = listOf(settings.storageHost, avatar).toUrl()
)
