package com.pririnor.pririnor_sdk.datasource.services

/***
 * Represents the current connection state of the socket.
 */
enum class ConnectionState { CONNECTING, CONNECTED, CLOSING, CLOSED }
