/*
 * Checks how socketEventDeserialize chooses a SocketEvent variant from the JSON shape of a frame.
 * Also checks how socketEventSerialize writes Action and ID events back, with each case a fixed
 * frame compared against the expected value.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperatorTyping
import com.pririnor.pririnor_sdk.datasource.network.events.ConfirmEvent
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.events.SocketEvent
import com.pririnor.pririnor_sdk.datasource.utils.socketEventDeserialize
import com.pririnor.pririnor_sdk.datasource.utils.socketEventSerialize
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SocketEventSerializationTest {

    @Test
    fun framesDecodeByTheirShape() {
        val message = socketEventDeserialize(
            """{"action_name":"message","data":{"id":4,"text":"hi","sent_at":10,"attachments":[],"remote_id":"r"}}"""
        )
        // The constructor field that the frame leaves out decodes as null.
        assertEquals(SocketEvent.Action("message", MessageEvent(4, "hi", 10, null, emptyList(), "r")), message)
        assertEquals(
            SocketEvent.Action("change operator_typing", ChangeOperatorTyping(true)),
            socketEventDeserialize("""{"action_name":"change operator_typing","data":{"status":true}}""")
        )
        // An event_id object becomes ID, and the same id also appears inside its ConfirmEvent.
        assertEquals(SocketEvent.ID("e1", ConfirmEvent("e1")), socketEventDeserialize("""{"event_id":"e1"}"""))
        // A bare JSON string, not an object, decodes as Simple.
        assertEquals(SocketEvent.Simple("pong"), socketEventDeserialize("\"pong\""))
        assertEquals(SocketEvent.Unknown(buildJsonObject { put("foo", JsonPrimitive(1)) }), socketEventDeserialize("""{"foo":1}"""))
        // An object with no known key falls to Unknown, but an action name that has no payload
        // type throws.
        assertThrows(IllegalStateException::class.java) { socketEventDeserialize("""{"action_name":"dance"}""") }
    }

    @Test
    fun framesEncodeWithoutPayloadsTheyDoNotCarry() {
        // An Action without a payload writes no data key at all, not data set to null.
        assertEquals("""{"action_name":"ping"}""", socketEventSerialize(SocketEvent.Action("ping")))
        assertEquals(
            """{"action_name":"change operator_typing","data":{"status":false}}""",
            socketEventSerialize(SocketEvent.Action("change operator_typing", ChangeOperatorTyping(false)))
        )
        assertEquals("""{"event_id":"e2"}""", socketEventSerialize(SocketEvent.ID("e2", ConfirmEvent("e2"))))
    }
}
