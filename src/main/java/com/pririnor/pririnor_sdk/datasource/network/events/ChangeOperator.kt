/*
 * Event payload that carries the new operator's name and an optional avatar, which is null when
 * absent; ACTION_NAME holds its action string.
 */
package com.pririnor.pririnor_sdk.datasource.network.events

import kotlinx.serialization.Serializable

@Serializable
public data class ChangeOperator(
    val name: String,
    val avatar: String? = null,
) : BaseEvent() {
    public companion object {
        public const val ACTION_NAME: String = "change operator"
    }
}
