/*
 * Serializable abstract parent that the network event payloads below extend.
 */
package com.pririnor.pririnor_sdk.datasource.network.events

import kotlinx.serialization.Serializable

@Serializable
public abstract class BaseEvent
