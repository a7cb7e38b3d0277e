/*
 * Keeps the last socket error and the connection state for one WebSocket and reports every change
 * to the listeners. connect, disconnect and send check the state before calling into ws, while the
 * private socketListener takes the callbacks from ws and moves the state on. connect sets
 * CONNECTING, onOpen sets CONNECTED, disconnect and onClosing set CLOSING, and onClosed or
 * onFailure set CLOSED. Listeners are called at once, in the call that changed the value.
 */
package com.pririnor.pririnor_sdk.datasource.services

import com.pririnor.pririnor_sdk.datasource.network.WebSocket
import com.pririnor.pririnor_sdk.datasource.network.WebSocketListener
import io.github.aakira.napier.Napier

/***
 * This class provides the logic to interact with the socket.
 * @param ws - An instance of the WebSocket class.
 */
internal class SocketAdapterImpl(private val ws: WebSocket) : SocketAdapter {
    private var _socketError: Throwable? = null
    private var _currentConnectionState: ConnectionState = ConnectionState.CLOSED

    override val socketError: Throwable?
        get() = _socketError

    override val currentConnectionState: ConnectionState
        get() = _currentConnectionState

    override var socketErrorListener: ((Throwable?) -> Unit)? = null
        set(value) {
            field = value
            value?.invoke(_socketError)
        }

    override var connectionStateListener: ((ConnectionState) -> Unit)? = null
        set(value) {
            // Likewise, a new state listener is called at once with the current state.
            field = value
            value?.invoke(_currentConnectionState)
        }

    override var messageListener: ((String) -> Unit)? = null

    /**
     * Stores the value before notifying, so a listener reading socketError sees the value it was
     * given.
     */
    private fun updateSocketError(value: Throwable?) {
        _socketError = value
        socketErrorListener?.let {
            it(value)
        }
    }

    private fun updateConnectionState(value: ConnectionState) {
        _currentConnectionState = value
        connectionStateListener?.let {
            it(value)
        }
    }

    override fun connect(clientId: String) {
        // Only a CLOSED socket may be reopened, while CONNECTING, CONNECTED and CLOSING all throw.
        if (_currentConnectionState != ConnectionState.CLOSED)
            throw IllegalStateException("The socket is available.")
        // Clears the previous error first, so listeners get null before CONNECTING.
        updateSocketError(null)
        updateConnectionState(ConnectionState.CONNECTING)
        ws.openSocket(clientId, socketListener)
    }

    override fun disconnect() {
        // Does nothing when already CLOSED. Otherwise CLOSED comes later, from onClosed or
        // onFailure, and 1000 is the standard normal-closure code.
        if (_currentConnectionState != ConnectionState.CLOSED) {
            updateConnectionState(ConnectionState.CLOSING)
            ws.closeSocket(1000, "The user has closed the connection.")
        }
    }

    override fun send(msg: String) {
        if (_currentConnectionState != ConnectionState.CONNECTED)
            throw IllegalStateException("The connection is lost.")
        Napier.d(msg, tag = "PririNor: Socket SendMessage")
        ws.sendMessage(msg)
    }

    /***
     * This property is a socket listener.
     */
    private val socketListener = object : WebSocketListener {
        override fun onOpen() {
            Napier.d("The socket was opened", tag = "PririNor: Socket OnOpen")
            updateConnectionState(ConnectionState.CONNECTED)
        }

        override fun onFailure(t: Throwable, code: Int?) {
            Napier.e(t.message ?: "Error", t, "PririNor: Socket OnFailure")
            // Closes with the failure's code, or 1000 when it has none. The error is then recorded
            // before CLOSED is set, so a state listener can already read socketError.
            ws.closeSocket(code ?: 1000, t.message ?: "Error")
            updateSocketError(t)
            updateConnectionState(ConnectionState.CLOSED)
        }

        override fun onMessage(msg: String) {
            Napier.d(msg, tag = "PririNor: Socket OnMessage")
            messageListener?.let {
                it(msg)
            }
        }

        override fun onClosing(code: Int, reason: String) {
            Napier.d("The socket closing with code $code and reason $reason", tag = "PririNor: Socket OnClosing")
            updateConnectionState(ConnectionState.CLOSING)
        }

        override fun onClosed(code: Int, reason: String) {
            Napier.w("The socket was closed with code $code and reason $reason", tag = "PririNor: Socket OnClosed")
            updateConnectionState(ConnectionState.CLOSED)
        }
    }
}
