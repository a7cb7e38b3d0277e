/*
 * Drives SocketServiceImpl through RecordingAdapter, a socket whose state the test sets by hand.
 * Checks that a ping follows the connection and each pong. Also checks that a failed reconnect
 * stops neither events nor later reconnects.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import com.pririnor.pririnor_sdk.datasource.services.SocketAdapter
import com.pririnor.pririnor_sdk.services.SocketServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class SocketServiceTest {
    /** A socket that connects when told to and records what is sent. */
    private class RecordingAdapter : SocketAdapter {
        override val socketError: Throwable? = null
        override var currentConnectionState = ConnectionState.CLOSED
        override var connectionStateListener: ((ConnectionState) -> Unit)? = null
        override var socketErrorListener: ((Throwable?) -> Unit)? = null
        override var messageListener: ((String) -> Unit)? = null
        /**
         * A thread-safe list, since awaitSent reads it on the test thread while sends may come
         * from other threads.
         */
        val sent = CopyOnWriteArrayList<String>()

        /**
         * The state is stored before the listener runs, so a listener sees the new value in
         * currentConnectionState.
         */
        fun state(state: ConnectionState) {
            currentConnectionState = state
            connectionStateListener?.invoke(state)
        }

        var refused = false
        var connects = 0

        override fun connect(clientId: String) {
            // The attempt is counted before the refusal throws, so refused attempts count too.
            connects++
            if (refused) throw IllegalStateException("refused")
            state(ConnectionState.CONNECTING)
        }
        override fun disconnect() = state(ConnectionState.CLOSED)
        override fun send(msg: String) {
            sent += msg
        }
    }

    private fun awaitSent(adapter: RecordingAdapter, count: Int) {
        val end = System.currentTimeMillis() + 8_000
        // Polls every 50 ms for up to 8 seconds. The exact check after the loop also fails when
        // more frames than count were sent.
        while (adapter.sent.size < count && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(count, adapter.sent.size)
    }

    @Test
    fun aPingFollowsTheConnectionAndEachPong() {
        val adapter = RecordingAdapter()
        SocketServiceImpl(adapter, Settings("token", "http://b", "ws://w", "http://s")).connect("key")
        adapter.state(ConnectionState.CONNECTED)
        awaitSent(adapter, 1)
        assertEquals("""{"action_name":"ping"}""", adapter.sent[0])
        adapter.messageListener!!("\"pong\"")
        awaitSent(adapter, 2)
    }

    @Test
    fun aReconnectThatThrowsStopsNeitherEventsNorLaterReconnects() {
        val adapter = RecordingAdapter()
        val service = SocketServiceImpl(adapter, Settings("token", "http://b", "ws://w", "http://s").apply { attemptsToReconnect = 1 })
        service.connect("key")
        adapter.state(ConnectionState.CONNECTED)
        adapter.refused = true
        adapter.state(ConnectionState.CLOSED)
        // This is checked without waiting, so the error must be set by the time the CLOSED
        // listener call returns.
        assertEquals("Can't reconnect to the server", service.socketError.value?.message)
        adapter.messageListener!!("""{"action_name":"message","data":{"id":4,"text":"hi","sent_at":10,"attachments":[]}}""")
        // tryReceive doesn't suspend, so the event must already be queued when the listener
        // returns.
        assertEquals("hi", service.newMessageEvent.tryReceive().getOrNull()?.text)
        // The caller connects again, and the next drop is reconnected.
        adapter.refused = false
        service.connect("key")
        adapter.state(ConnectionState.CONNECTED)
        adapter.state(ConnectionState.CLOSED)
        // One first connect, one refused reconnect, the second connect and the reconnect after the
        // last drop make 4.
        assertEquals(4, adapter.connects)
    }
}
