/*
 * Ktor type-safe resource for the parameterless /send_client_params request path.
 */
package com.pririnor.pririnor_sdk.datasource.network.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/send_client_params")
class SendClientParams
