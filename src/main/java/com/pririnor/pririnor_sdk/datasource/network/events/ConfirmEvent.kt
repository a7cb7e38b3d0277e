/*
 * Serializable confirmation payload that extends BaseEvent, holding one identifier encoded under
 * the key event_id, with its action name kept in the companion.
 */
package com.pririnor.pririnor_sdk.datasource.network.events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfirmEvent(
    @SerialName("event_id") val id: String
) : BaseEvent() {
    companion object {
        const val ACTION_NAME = "event_confirm"
    }
}
