/*
 * JSON key names that the socket event serializers read and write when handling event objects.
 */
package com.pririnor.pririnor_sdk.datasource.serializers

internal sealed class EventFields {
    companion object {
        const val ID = "id"
        const val ACTION_NAME = "action_name"
        const val EVENT_ID = "event_id"
        const val DETAILS = "details"
        const val DATA = "data"
    }
}
