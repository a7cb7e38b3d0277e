/*
 * Callbacks that a socket connection reports to: opening, each text message, failures, and then
 * closing and closed with a code and reason.
 */
package com.pririnor.pririnor_sdk.datasource.network

public interface WebSocketListener {
    public fun onOpen()
    /**
     * When the caller omits the code, it defaults to 1000.
     */
    public fun onFailure(t: Throwable, code: Int? = 1000)
    public fun onMessage(msg: String)
    public fun onClosing(code: Int, reason: String)
    public fun onClosed(code: Int, reason: String)
}
