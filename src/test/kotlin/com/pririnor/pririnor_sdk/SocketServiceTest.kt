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
        val sent = CopyOnWriteArrayList<String>()

        fun state(state: ConnectionState) {
            currentConnectionState = state
            connectionStateListener?.invoke(state)
        }

        override fun connect(clientId: String) = state(ConnectionState.CONNECTING)
        override fun disconnect() = state(ConnectionState.CLOSED)
        override fun send(msg: String) {
            sent += msg
        }
    }

    private fun awaitSent(adapter: RecordingAdapter, count: Int) {
        val end = System.currentTimeMillis() + 8_000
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
}
