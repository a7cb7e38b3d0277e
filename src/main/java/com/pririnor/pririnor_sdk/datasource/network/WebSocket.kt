package com.pririnor.pririnor_sdk.datasource.network

import com.pririnor.pririnor_sdk.Settings
import okhttp3.Request
import okhttp3.Response

/**
 * The chat socket over settings.socketClient. OkHttp's callbacks are handed on to the project's
 * WebSocketListener.
 */
internal class WebSocket(private val settings: Settings) {
    private var socket: okhttp3.WebSocket? = null

    fun openSocket(clientId: String, listener: WebSocketListener) {
        val request = Request.Builder().url(settings.wssUrl).build()
        val url = request.url.newBuilder()
            .addQueryParameter("client_id", clientId)
            .addQueryParameter("widget_token", settings.authToken)
            .build()
        socket = settings.socketClient.newWebSocket(request.newBuilder().url(url).build(), object : okhttp3.WebSocketListener() {
            override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) = listener.onOpen()

            override fun onMessage(webSocket: okhttp3.WebSocket, text: String) = listener.onMessage(text)

            override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                listener.onClosing(code, reason)
                // The peer's close is answered, so that the socket reaches onClosed.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) =
                listener.onClosed(code, reason)

            override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: Response?) {
                // A failed socket is gone, so a later closeSocket leaves it alone.
                if (socket === webSocket) socket = null
                listener.onFailure(t, response?.code)
            }
        })
    }

    fun closeSocket(code: Int, reason: String) {
        socket?.close(code, reason)
    }

    fun sendMessage(msg: String) {
        socket?.send(msg)
    }
}
