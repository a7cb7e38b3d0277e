/*
 * Holds the connection hosts, auth token and client options that subclasses supply, and derives
 * the WebSocket URL from wsHost plus a fixed widget path.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.utils.toUrl

import io.ktor.client.plugins.logging.LogLevel

abstract class CommonSettings {
  abstract
  val baseHost: String
  abstract
  val wsHost: String
  abstract
  val storageHost: String
  abstract
  val authToken: String

  /**
   * Built again on every read rather than stored.
   */
  internal val wssUrl: String
    get() = listOf(wsHost, WSS_PATH).toUrl()

  var inMemory: Boolean? = false
  var withLog: Boolean? = false
  var logLevel: LogLevel = LogLevel.INFO
  var autoReconnect: Boolean = true
  var attemptsToReconnect: Int = 10
  var reconnectTimeout: Long = 1_000L

  private companion object {
    /** WebSocket path of the widget */
    const val WSS_PATH = "/widget_ws_new"
  }
}
