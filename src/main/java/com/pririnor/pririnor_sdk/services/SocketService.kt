/*
 * Declares the socket contract: connect by client key, observe connection state and the last
 * error, and receive incoming event channels.
 */
package com.pririnor.pririnor_sdk.services

import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperator
import com.pririnor.pririnor_sdk.datasource.network.events.ChangeOperatorTyping
import com.pririnor.pririnor_sdk.datasource.network.events.MessageEvent
import com.pririnor.pririnor_sdk.datasource.network.events.MessageReadEvent
import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow

internal interface SocketService {
    var socketError: StateFlow<Throwable?>

    fun connect(clientKey: String)
    fun disconnect()
    fun close()

    val connectionStatus: StateFlow<ConnectionState>

    // Входящие события
    var newMessageEvent: Channel<MessageEvent>
    /**
     * Each channel element goes to a single receiver, whereas the StateFlows above give every
     * observer the latest value.
     */
    var messageReadEvent: Channel<MessageReadEvent>

    var changeOperatorEvent: Channel<ChangeOperator>
    var operatorTypingEvent: Channel<ChangeOperatorTyping>
}
