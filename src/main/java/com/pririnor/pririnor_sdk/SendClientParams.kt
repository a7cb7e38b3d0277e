/*
 * Sends a client's string key-value parameters through the client repository and returns its
 * network result, with the response DTO, unchanged.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsResponseDto
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult

internal suspend fun PririNor.sendClientParams(
  clientId: String,
  clientParams: Map<String, String>
): NetworkResult<SendClientParamsResponseDto> =
  clientRepository.sendClientParams(clientId, clientParams)
