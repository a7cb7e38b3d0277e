package com.pririnor.pririnor_sdk

import android.content.Context
import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import com.pririnor.pririnor_sdk.domain.entities.Message
import io.ktor.server.engine.EmbeddedServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import stubs.ChatService

/**
 * Starts the chat-service stand-in on a free localhost port and creates the SDK against it, the
 * way an app does.
 */
abstract class ChatTestBase {
    protected val context: Context get() = RuntimeEnvironment.getApplication()
    protected lateinit var service: ChatService
    protected lateinit var server: EmbeddedServer<*, *>
    protected var port = 0
    protected lateinit var sdk: IPririNor

    @Before
    fun startServiceAndSdk() {
        assumeRealm()
        service = ChatService(TOKEN)
        server = service.start(0)
        port = runBlocking { server.engine.resolvedConnectors().first().port }
        sdk = PririNor.create(settings(), context)
    }

    @After
    fun closeAll() {
        if (::sdk.isInitialized) sdk.close()
        if (::server.isInitialized) server.stop(0, 0)
    }

    protected fun settings(token: String = TOKEN) = Settings(
        authToken = token,
        baseHost = "http://127.0.0.1:$port",
        wsHost = "ws://127.0.0.1:$port",
        storageHost = "http://127.0.0.1:$port"
    ).apply { inMemory = true }

    /** Closes the SDK and creates it again with other settings. */
    protected fun recreate(token: String = TOKEN, change: Settings.() -> Unit = {}) {
        sdk.close()
        sdk = PririNor.create(settings(token).apply(change), context)
    }

    /** Starts a chat and waits until the stand-in holds its socket. */
    protected fun startConnected(): String = runBlocking {
        val key = sdk.start()!!
        awaitState(ConnectionState.CONNECTED)
        await("the stand-in's socket") { service.clients.getValue(key).sockets.isNotEmpty() }
        key
    }

    protected fun awaitState(state: ConnectionState) = await("$state") { sdk.connectionStatus.value == state }

    protected fun awaitMessage(what: String, condition: (Message) -> Boolean): Message {
        await(what) { sdk.messages.value.any(condition) }
        return sdk.messages.value.first(condition)
    }

    /** Polls until the condition holds, failing after a timeout. */
    protected fun await(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; messages ${sdk.messages.value}, error ${sdk.error.value}")
            Thread.sleep(20)
        }
    }

    companion object {
        const val TOKEN = "test-token"

        /** Realm's JVM native library exists for Linux x86-64 only. */
        fun assumeRealm() = assumeTrue(
            "Realm's JVM native library exists for Linux x86-64 only",
            System.getProperty("os.arch") in setOf("amd64", "x86_64")
        )
    }
}
