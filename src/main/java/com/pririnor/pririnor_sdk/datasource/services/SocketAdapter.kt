package com.pririnor.pririnor_sdk.datasource.services

/***
 * This interface is designed for interaction with pririnor socket server.
 */
interface SocketAdapter {
    /***
     * Displays information about the last socket error.
     */
    val socketError: Throwable?

    /***
     * Provides information about the current connection state.
     */
    val currentConnectionState: ConnectionState

    /***
     * This property is a listener for the socket connection state.
     */
    var connectionStateListener: ((ConnectionState) -> Unit)?

    /***
     * This property is a listener for the socket error state.
     */
    var socketErrorListener: ((Throwable?) -> Unit)?

    /***
     * This property is a listener that listens to events from the socket server.
     */
    var messageListener: ((String) -> Unit)?

    /***
     * This method opens a connection to the pririnor server.
     * @param clientId - The client's UUID assigned by the pririnor service.
     * @exception IllegalStateException - An attempt to open a socket when the state is different from ConnectionState.CLOSED
     */
    fun connect(clientId: String)

    /***
     * This method closes the connection to the pririnor server.
     */
    fun disconnect()

    /***
     * This method is designed to send messages to the pririnor socket server.
     * @param msg - An event that can be sent to the pririnor socket server.
     * @exception IllegalStateException - An attempt to send a message when the state is different from ConnectionState.CONNECTED
     */
    fun send(msg: String)
}
