/*
 * Carries the auth token and the hosts that CommonSettings requires.
 */
package com.pririnor.pririnor_sdk

import okhttp3.OkHttpClient

data class Settings(
    override val authToken: String,
    override val baseHost: String,
    override val wsHost: String,
    override val storageHost: String
) : CommonSettings() {

    /**
     * Because it is declared in the body, equals, hashCode, copy and toString ignore it.
     */
    var socketClient: OkHttpClient = OkHttpClient().newBuilder().build()
}
