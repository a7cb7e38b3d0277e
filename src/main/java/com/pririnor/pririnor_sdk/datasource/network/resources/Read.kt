/*
 * Ktor type-safe resource for the parameterless /read request path.
 */
package com.pririnor.pririnor_sdk.datasource.network.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/read")
class Read
