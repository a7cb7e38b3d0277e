/*
 * Forwards a read request for a client key to the message repository.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult

internal suspend fun PririNor.readMessage(clientKey: String): NetworkResult<Unit> =
  messageRepository.read(clientKey)
