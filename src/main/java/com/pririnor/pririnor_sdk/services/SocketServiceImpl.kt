/*
 * Turns a socket adapter into a chat service: the adapter's state, message and error callbacks are
 * set once in init and feed state flows and unbounded channels. Each incoming text is
 * deserialized, and action events go by payload type to one of four channels, while a pong
 * schedules the next ping, so pings keep running while the socket stays connected. When the
 * adapter reports CLOSED during work, reconnect jobs retry until the attempt budget runs out.
 * connect must come first, since it sets inWork and the key that reconnection needs.
 */
package com.pririnor.pririnor_sdk.services

import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.datasource.network.events.BaseEvent
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperator
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperatorTyping
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.events.MessageReadEvent
import com.pririnor.pririnor_sdk.datasource.network.events.PingEvent
import com.pririnor.pririnor_sdk.datasource.network.events.SocketEvent
import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import com.pririnor.pririnor_sdk.datasource.services.SocketAdapter
import com.pririnor.pririnor_sdk.datasource.utils.socketEventDeserialize
import com.pririnor.pririnor_sdk.datasource.utils.socketEventSerialize
import com.pririnor.pririnor_sdk.exceptions.NetworkException
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class SocketServiceImpl(
    private val socketAdapter: SocketAdapter,
    private val settings: Settings
) : SocketService {
    /**
     * Unconfined runs each launched block on the calling thread until its first suspension, so
     * handlers start inside the adapter's callback thread. The supervisor job keeps one failed
     * block from cancelling the scope, and with it every later event, ping and reconnect.
     */
    private val socketScope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    /**
     * Starts from the adapter's error at construction; after that, the error listener and
     * errorCoroutineHandler update it.
     */
    private val _socketError = MutableStateFlow(socketAdapter.socketError)
    override var socketError: StateFlow<Throwable?> = _socketError.asStateFlow()

    private val _connectionStatus = MutableStateFlow(socketAdapter.currentConnectionState)
    override val connectionStatus: StateFlow<ConnectionState> = _connectionStatus.asStateFlow()
    /**
     * With UNLIMITED capacity, send never suspends, so events pile up here until a consumer reads
     * them.
     */
    override var newMessageEvent = Channel<MessageEvent>(Channel.UNLIMITED)
    override var messageReadEvent = Channel<MessageReadEvent>(Channel.UNLIMITED)
    override var changeOperatorEvent = Channel<ChangeOperator>(Channel.UNLIMITED)
    override var operatorTypingEvent = Channel<ChangeOperatorTyping>(Channel.UNLIMITED)

    private var clientKey: String? = null

    @Volatile
    private var inWork = false
    /**
     * Counts reconnect attempts since the last connect or CONNECTED state; with
     * attemptsToReconnect = 3, attempts 1 to 3 run, then shouldReconnect turns false.
     */
    private var currentAttempt: Int = 0
    /**
     * A non-null value means a reconnect is in flight, which blocks a second one from starting.
     */
    private var reconnectJob = MutableStateFlow<Job?>(null)
    private var pingPongJob = MutableStateFlow<Job?>(null)

    /**
     * Stores exceptions thrown in launched blocks in socketError instead of letting them escape
     * the scope.
     */
    private val errorCoroutineHandler = CoroutineExceptionHandler { _, exception ->
        _socketError.value = exception
    }

    init {
        // Order per state change: publish status, maybe reconnect, then restart pinging if
        // connected.
        socketAdapter.connectionStateListener = { state ->
            _connectionStatus.value = state
            if (shouldReconnect()) {
                reconnect()
            }
            if (state == ConnectionState.CONNECTED && inWork) {
                // Resetting here gives the next drop the full reconnect budget again.
                currentAttempt = 0
                pingPong()
            }
        }

        socketAdapter.messageListener = { message ->
            try {
                // Parsing runs synchronously; a failure is only logged, and the message is dropped
                // without touching socketError.
                val event = socketEventDeserialize(message)
                socketScope.launch(errorCoroutineHandler) {
                    handleEvent(event)
                }
            } catch (e: Exception) {
                Napier.e(e.message ?: "Error", tag = "PririNor: Socket Deserialize Error")
            }
        }

        socketAdapter.socketErrorListener = {
            _socketError.value = it
        }
    }

    override fun connect(clientKey: String) {
        // A connect asked for by the caller gets the whole reconnect budget again.
        currentAttempt = 0
        socketAdapter.connect(clientKey)

        // These are set after the adapter's connect returns, so a state callback fired during
        // connect still sees the old values.
        inWork = true
        this.clientKey = clientKey
    }

    override fun disconnect() {
        // Clearing inWork first makes shouldReconnect false, so a CLOSED report after this does
        // not start a reconnect.
        inWork = false
        pingPongJob.value?.cancel()
        socketAdapter.disconnect()
    }

    override fun close() {
        disconnect()
        // Cancels any pending sends, ping and reconnect jobs; nothing launched afterwards runs.
        socketScope.cancel()
    }

    private suspend fun handleEvent(event: SocketEvent<BaseEvent>) {
        when (event) {
            is SocketEvent.Action -> handleActionEvent(event)
            is SocketEvent.Simple -> handleSimpleEvent(event)
            else -> Unit
        }
    }

    /**
     * Payloads of any other type are dropped.
     */
    private suspend fun handleActionEvent(event: SocketEvent.Action<BaseEvent>) {
        val data = event.data
        if (data is MessageEvent) {
            newMessageEvent.send(data)
        } else if (data is MessageReadEvent) {
            messageReadEvent.send(data)
        } else if (data is ChangeOperator) {
            changeOperatorEvent.send(data)
        } else if (data is ChangeOperatorTyping) {
            operatorTypingEvent.send(data)
        }
    }

    private fun handleSimpleEvent(event: SocketEvent.Simple) {
        when (event.message) {
            PingEvent.PONG -> {
                pingPong()
            }
        }
    }

    // Sends a "ping" after a delay; the next one is scheduled when the "pong" arrives
    private fun pingPong() {
        pingPongJob.value = socketScope.launch(errorCoroutineHandler) {
            delay(5000)
            // Checked after the 5000 ms wait so no ping goes out on a socket that dropped
            // meanwhile; the loop then waits for the next CONNECTED state.
            if (connectionStatus.value != ConnectionState.CONNECTED) return@launch
            socketAdapter.send(socketEventSerialize(SocketEvent.Action(PingEvent.ACTION_NAME)))
        }.apply {
            invokeOnCompletion {
                pingPongJob.value = null
            }
        }
    }

    private fun shouldReconnect(): Boolean {
        // Example: autoReconnect on, 2 of 3 attempts used, adapter CLOSED, inWork true and a key
        // set gives true.
        return settings.autoReconnect &&
                currentAttempt < settings.attemptsToReconnect &&
                socketAdapter.currentConnectionState == ConnectionState.CLOSED &&
                inWork && clientKey != null
    }

    private fun reconnect() {
        // A CLOSED report while a job runs is ignored; the completion handler decides whether to
        // go on.
        if (reconnectJob.value != null) return

        // Counted before connecting, so an attempt counts against the limit even if connect
        // throws.
        currentAttempt += 1
        pingPongJob.value?.cancel()

        Napier.i("Start reconnection", tag = "PririNor Socket")

        socketScope.launch(errorCoroutineHandler) {
            // clientKey is non-null here because every call comes after shouldReconnect has
            // checked it.
            socketAdapter.connect(clientKey!!)
            // This wait gives the adapter reconnectTimeout to report its state, and meanwhile the
            // non-null reconnectJob blocks listener-started reconnects.
            delay(settings.reconnectTimeout)
        }.apply {
            // Stored before the completion handler is added, since a job that already completed
            // (the connect threw, or the scope was cancelled) runs the handler at once.
            reconnectJob.value = this
            invokeOnCompletion {
                reconnectJob.value = null

                Napier.i(
                    "Reconnection job complete, ${socketAdapter.currentConnectionState}, should reconnect: ${shouldReconnect()}",
                    tag = "PririNor: Socket"
                )

                // With attemptsToReconnect = 3, this fires when the third job completes and
                // currentAttempt is 3.
                if (currentAttempt >= settings.attemptsToReconnect) {
                    _socketError.value = NetworkException.cantReconnect(1000)
                }

                // Keeps the chain going while the socket is still CLOSED and attempts remain.
                if (shouldReconnect()) {
                    reconnect()
                }
            }
        }
    }
}
