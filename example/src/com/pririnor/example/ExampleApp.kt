/*
 * Drives the SDK end to end inside a JUnit test, with Robolectric supplying the Android
 * application context. It builds Settings from system properties and creates the client. It
 * launches printers for the connection state, operator, errors and message list, then starts a
 * chat, waits for the socket, fetches history and sends a text and a file. After a configurable
 * pause it closes the client and cancels the printers. The printers are launched before start, so
 * the first states are printed as well.
 */
package com.pririnor.example

import android.net.Uri
import com.pririnor.pririnor_sdk.AttachedFile
import com.pririnor.pririnor_sdk.PririNor
import com.pririnor.pririnor_sdk.Settings
import com.pririnor.pririnor_sdk.create
import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * An app's use of the SDK, with Robolectric as the Android host. It talks to the chat-service
 * stand-in (stubs/) and prints what the SDK publishes until it is stopped or the time is up.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() = runBlocking {
        val host = System.getProperty("example.host", "127.0.0.1")
        val port = System.getProperty("example.port", "8080")
        val settings = Settings(
            authToken = System.getProperty("example.token", "demo-token"),
            baseHost = "http://$host:$port",
            wsHost = "ws://$host:$port",
            storageHost = "http://$host:$port"
        ).apply { inMemory = true }
        val context = RuntimeEnvironment.getApplication()
        val chat = PririNor.create(settings, context)

        // The collectors live in their own scope on Dispatchers.Default rather than as children of
        // runBlocking, so runBlocking does not wait for them; they stop only when this scope is
        // cancelled.
        val printing = CoroutineScope(Dispatchers.Default)
        printing.launch { chat.connectionStatus.collect { println("connection: $it") } }
        printing.launch { chat.operator.collect { println("operator: $it") } }
        // Null values on the error flow are skipped, so only actual errors are printed.
        printing.launch { chat.error.collect { if (it != null) println("error: $it") } }
        printing.launch {
            // Each emission is the whole list, printed again in full; a message whose attachments
            // are null prints an empty link list.
            chat.messages.collect { list ->
                println("messages (${list.size}, newest first):")
                list.forEach { m ->
                    println("  ${m.type} ${m.status} ${m.read} \"${m.text}\" ${m.attachments.orEmpty().map { it.link }}")
                }
            }
        }

        // start returns null when no chat could be opened, as the tests show for a refused token;
        // the run then closes everything and ends without sending.
        val key = chat.start()
        println("client key: $key")
        if (key == null) {
            chat.close()
            printing.cancel()
            return@runBlocking
        }
        // Fetching and sending wait for CONNECTED; if it does not arrive within 10 seconds,
        // withTimeout throws and the test fails.
        withTimeout(10_000) { chat.connectionStatus.first { it == ConnectionState.CONNECTED } }
        chat.fetchMessages()
        chat.sendMessage("Hello from the example app")
        // The attachment is read from a temporary file by its file Uri, and its length is passed
        // as an Int size.
        val file = File.createTempFile("example", ".txt").apply { writeText("A file from the example app") }
        chat.sendMessage(
            "And a file",
            AttachedFile.fromUri(context, Uri.fromFile(file), "example.txt", "text/plain", file.length().toInt())
        )

        // example.seconds defaults to 60 and is converted to milliseconds for delay.
        delay(System.getProperty("example.seconds", "60").toLong() * 1000)
        chat.close()
        printing.cancel()
    }
}
