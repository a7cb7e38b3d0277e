package com.pririnor.pririnor_sdk.repositories

import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsResponseDto
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult

/**
 * Interface that defines how the client's own data reaches the remote API
 */
interface ClientRepository {

    suspend fun sendClientParams(
        clientKey: String,
        fieldSet: Map<String, String>
    ): NetworkResult<SendClientParamsResponseDto>
}
