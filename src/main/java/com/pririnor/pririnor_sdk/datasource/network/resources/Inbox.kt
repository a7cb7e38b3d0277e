/*
 * Ktor type-safe resource for the /inbox path, carrying no parameters.
 */
package com.pririnor.pririnor_sdk.datasource.network.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/inbox")
class Inbox
