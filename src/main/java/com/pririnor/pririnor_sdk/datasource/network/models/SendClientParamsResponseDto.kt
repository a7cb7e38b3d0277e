/*
 * Serializable public response type with no properties, so it carries no decoded data.
 */
package com.pririnor.pririnor_sdk.datasource.network.models

import kotlinx.serialization.Serializable

@Serializable
class SendClientParamsResponseDto
