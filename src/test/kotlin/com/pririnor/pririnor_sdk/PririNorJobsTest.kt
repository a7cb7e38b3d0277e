/*
 * Exercises each public job of the SDK against the ChatService started by ChatTestBase, with
 * Robolectric supplying the Android context. Tests act on the service directly, for example by
 * having the operator speak, dropping sockets or marking messages read, then poll the SDK's flows
 * with the await helpers, because socket events arrive on other threads. Some tests collect a flow
 * on Dispatchers.Unconfined into a list, so they can check that one state appeared before another.
 * recreate replaces the SDK with one built from changed Settings, and the base class closes
 * whichever instance is current after each test.
 */
package com.pririnor.pririnor_sdk

import android.content.Context
import android.net.Uri
import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus
import com.pririnor.pririnor_sdk.domain.entities.FieldType
import com.pririnor.pririnor_sdk.domain.entities.MessageType
import com.pririnor.pririnor_sdk.domain.entities.Operator
import com.pririnor.pririnor_sdk.domain.entities.ReadStatus
import com.pririnor.pririnor_sdk.exceptions.NetworkException
import com.pririnor.pririnor_sdk.exceptions.UnknownFieldSetException
import com.pririnor.pririnor_sdk.utils.QueryStringOperator
import com.pririnor.pririnor_sdk.utils.SearchOptions
import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ChatService
import java.io.File

/** One test a job, each through PririNor.create against the chat-service stand-in. */
@RunWith(RobolectricTestRunner::class)
class PririNorJobsTest : ChatTestBase() {

    @Test
    fun createLogsThroughNapierOnlyWithLog() {
        // takeLogarithm clears any installed Napier antilogs first, so the checks see only what
        // create installs.
        Napier.takeLogarithm()
        recreate { withLog = true }
        // With withLog, the SDK enables INFO logging for its tag. Before start, the flows hold
        // CLOSED, no messages and no client key.
        assertTrue(Napier.isEnable(LogLevel.INFO, "PririNor"))
        assertEquals(ConnectionState.CLOSED, sdk.connectionStatus.value)
        assertTrue(sdk.messages.value.isEmpty())
        assertNull(sdk.clientPhone)
        // close disables the logging again, and a later create with withLog off leaves it
        // disabled.
        sdk.close()
        assertFalse(Napier.isEnable(LogLevel.INFO, "PririNor"))
        recreate { withLog = false }
        assertFalse(Napier.isEnable(LogLevel.INFO, "PririNor"))
    }

    @Test
    fun startStoresTheKeyPublishesFieldsAndConnects() = runBlocking {
        val key = startConnected()
        assertEquals(key, sdk.clientPhone)
        // The client key is also persisted in the c2d_preferences SharedPreferences under
        // client_id.
        val stored = context.getSharedPreferences("c2d_preferences", Context.MODE_PRIVATE).getString("client_id", null)
        assertEquals(key, stored)
        // Field ids 1 and 2, with a Dropdown as the second field, are what the service provides.
        assertEquals(listOf(1, 2), sdk.customFields.value.map { it.id })
        assertEquals(FieldType.Dropdown, sdk.customFields.value[1].type)
        // A known key is kept by start(clientId).
        sdk.stop()
        awaitState(ConnectionState.CLOSED)
        // Starting with a known key returns that same key and creates no second client on the
        // service.
        assertEquals(key, sdk.start(key))
        assertEquals(1, service.clients.size)
    }

    @Test
    fun connectionReconnectsAfterADropAndStopsForGood() = runBlocking {
        val states = mutableListOf<ConnectionState>()
        // Collection starts before startConnected, so the list can catch CONNECTING ahead of
        // CONNECTED.
        CoroutineScope(Dispatchers.Unconfined).launch { sdk.connectionStatus.collect { states += it } }
        val key = startConnected()
        // indexOf returns -1 when a state is absent, so this range check also fails if CONNECTING
        // never appeared.
        assertTrue(states.indexOf(ConnectionState.CONNECTING) in 0 until states.indexOf(ConnectionState.CONNECTED))
        val connected = states.count { it == ConnectionState.CONNECTED }
        // After the drop, a further CONNECTED must appear without any call to start; it is counted
        // against the number seen so far.
        service.dropSockets()
        await("a new socket") { states.count { it == ConnectionState.CONNECTED } > connected }
        await("the stand-in's new socket") { service.clients.getValue(key).sockets.isNotEmpty() }
        sdk.stop()
        awaitState(ConnectionState.CLOSED)
        // The sleep allows time for a reconnect, so a stopped client must stay CLOSED and open no
        // new socket.
        Thread.sleep(1_500)
        assertEquals(ConnectionState.CLOSED, sdk.connectionStatus.value)
        assertTrue(service.clients.getValue(key).sockets.isEmpty())
    }

    @Test
    fun connectionGivesUpAfterItsAttempts() {
        // Two attempts with a reconnectTimeout of 200 keep the give-up short; once the server
        // stops, the SDK publishes its error and ends CLOSED.
        recreate { attemptsToReconnect = 2; reconnectTimeout = 200 }
        startConnected()
        server.stop(0, 0)
        await("the give-up error") { sdk.error.value?.message == "Can't reconnect to the server" }
        assertEquals(ConnectionState.CLOSED, sdk.connectionStatus.value)
    }

    @Test
    fun historyLoadsPagesNewestFirstAndPublishesTheOperator() = runBlocking {
        val key = startConnected()
        sdk.stop()
        awaitState(ConnectionState.CLOSED)
        // Seven operator messages are added while the client is stopped, so they arrive only
        // through history. The first page holds five, newest first (old 6 down to old 2), and
        // loadMore brings the remaining two.
        repeat(7) { service.operatorSays("old $it") }
        sdk.start()
        awaitState(ConnectionState.CONNECTED)
        sdk.fetchMessages()
        await("first page") { sdk.messages.value.size == 5 }
        assertEquals((6 downTo 2).map { "old $it" }, sdk.messages.value.map { it.text })
        // The operator comes from history with its avatar as an absolute URL on the test server.
        assertEquals(Operator("Operator", "http://127.0.0.1:$port/avatars/operator.png"), sdk.operator.value)
        sdk.fetchMessages(loadMore = true)
        await("second page") { sdk.messages.value.size == 7 }
        assertEquals("old 0", sdk.messages.value.last().text)
        // A message the socket did not bring comes with fetchNewMessages.
        val client = service.clients.getValue(key)
        // The message is added straight to the service's list, so no socket event announces it.
        client.messages += ChatService.Message(99, client.number, 2, "newer", client.nextDate(), null, emptyList())
        sdk.fetchNewMessages()
        await("new message") { sdk.messages.value.firstOrNull()?.text == "newer" }
        // clear = true drops the loaded pages, so the list shrinks back to five with newer at the
        // top.
        sdk.fetchMessages(loadMore = false, clear = true)
        await("a fresh first page") { sdk.messages.value.size == 5 }
        assertEquals("newer", sdk.messages.value.first().text)
    }

    @Test
    fun sendMessageIsSentThenDelivered() = runBlocking {
        val key = startConnected()
        val statuses = mutableListOf<DeliveryStatus>()
        // Only changes in the newest message's status are recorded, so each status appears once,
        // in order of arrival.
        CoroutineScope(Dispatchers.Unconfined).launch {
            sdk.messages.collect { list -> list.firstOrNull()?.let { if (statuses.lastOrNull() != it.status) statuses += it.status } }
        }
        sdk.sendMessage("hello")
        val message = awaitMessage("delivered") { it.status == DeliveryStatus.DELIVERED }
        assertTrue(statuses.indexOf(DeliveryStatus.SENT) in 0 until statuses.indexOf(DeliveryStatus.DELIVERED))
        val stored = service.clients.getValue(key).messages.single()
        assertEquals("hello", stored.text)
        // The SDK's message id travels to the service as remoteId, and the service's id comes back
        // as realId.
        assertEquals(message.id, stored.remoteId)
        assertEquals(stored.id, message.realId)
        // The echo updates the sent message instead of adding a second one.
        assertEquals(1, sdk.messages.value.size)
    }

    @Test
    fun sendFileUploadsItAndLinksTheUploadedPath() = runBlocking {
        startConnected()
        val bytes = byteArrayOf(0, 1, 2, -1, 42)
        val file = File.createTempFile("photo", ".bin").apply { writeBytes(bytes) }
        val attached = AttachedFile.fromUri(context, Uri.fromFile(file), "my photo.bin", "application/octet-stream", bytes.size)
        sdk.sendMessage("look", attached)
        val message = awaitMessage("delivered") { it.status == DeliveryStatus.DELIVERED }
        val attachment = message.attachments!!.single()
        val path = attachment.link.removePrefix("http://127.0.0.1:$port")
        // The space in the upload name becomes an underscore in the stored path.
        assertTrue(attachment.link, path.startsWith("/uploads/") && path.endsWith("/my_photo.bin"))
        assertArrayEquals(bytes, service.upload(path))
        assertEquals(DeliveryStatus.DELIVERED, attachment.status)
        // The file copy made by fromUri is deleted once the send succeeds.
        assertFalse(File(attached.filePath).exists())
    }

    @Test
    fun resendSendsAFailedMessageWithItsFile() = runBlocking {
        startConnected()
        // Sending while stopped fails, which marks both the message and its file NOT_DELIVERED.
        sdk.stop()
        awaitState(ConnectionState.CLOSED)
        val file = File.createTempFile("note", ".txt").apply { writeText("note") }
        sdk.sendMessage("later", AttachedFile.fromUri(context, Uri.fromFile(file), "note.txt", "text/plain", 4))
        val failed = awaitMessage("not delivered") { it.status == DeliveryStatus.NOT_DELIVERED }
        assertEquals(DeliveryStatus.NOT_DELIVERED, failed.attachments!!.single().status)
        sdk.start()
        awaitState(ConnectionState.CONNECTED)
        sdk.resendMessage(failed)
        val sent = awaitMessage("delivered") { it.status == DeliveryStatus.DELIVERED }
        // The resent file's bytes reach the service's upload store unchanged.
        assertEquals("note".toByteArray().toList(), service.upload(sent.attachments!!.single().link.removePrefix("http://127.0.0.1:$port"))!!.toList())
        // A delivered message is not sent again.
        sdk.resendMessage(sent)
        // The pause gives a wrongful resend time to arrive before the messages are counted.
        Thread.sleep(500)
        assertEquals(1, service.clients.values.single().messages.size)
    }

    @Test
    fun socketEventsReachMessagesAndOperator() = runBlocking {
        startConnected()
        sdk.sendMessage("mine")
        awaitMessage("echo") { it.status == DeliveryStatus.DELIVERED }
        service.operatorSays("hi there")
        val incoming = awaitMessage("operator message") { it.text == "hi there" }
        // The operator's message is expected with type OUT.
        assertEquals(MessageType.OUT, incoming.type)
        assertEquals(2, sdk.messages.value.size)
        // The service marks the client's own message read, and the change reaches the SDK through
        // the socket.
        service.readClientMessages()
        awaitMessage("own message read") { it.text == "mine" && it.read == ReadStatus.READ }
        // A relative avatar path is expanded with the test server's host and port.
        service.setOperator("Kate", "/a/kate.png")
        await("operator") { sdk.operator.value?.name == "Kate" }
        assertEquals("http://127.0.0.1:$port/a/kate.png", sdk.operator.value?.avatar)
        service.typing(true)
        await("typing") { sdk.operator.value?.typing == true }
    }

    @Test
    fun readMarksTheOperatorsMessagesRead() = runBlocking {
        val key = startConnected()
        service.operatorSays("question")
        awaitMessage("operator message") { it.text == "question" }
        // read reaches the service, which stores 1 as the read mark, and the local copy turns
        // READ.
        sdk.read()
        awaitMessage("read") { it.text == "question" && it.read == ReadStatus.READ }
        assertEquals(1, service.clients.getValue(key).messages.single().read)
    }

    @Test
    fun deliveryReportsTheNewestOperatorMessage() = runBlocking {
        val key = startConnected()
        service.operatorSays("one")
        service.operatorSays("two")
        val newest = awaitMessage("operator messages") { it.text == "two" }
        // Without an argument, delivery reports the newest operator message's realId; with one, it
        // sends the given id unchanged.
        sdk.delivery()
        await("delivered id") { service.clients.getValue(key).deliveredId == newest.realId.toString() }
        sdk.delivery("77")
        await("given id") { service.clients.getValue(key).deliveredId == "77" }
    }

    @Test
    fun clientParamsAreCheckedThenSent() = runBlocking {
        val key = startConnected()
        // Field 9 is unknown, so UnknownFieldSetException lists it and nothing is sent, not even
        // the known field 1.
        sdk.sendClientParams("Bob", "", mapOf(9 to "x", 1 to "A-1"))
        assertEquals(listOf(9), (sdk.error.value as UnknownFieldSetException).unknownFields)
        assertTrue(service.clients.getValue(key).data.isEmpty())
        sdk.sendClientParams("Bob", "+100", mapOf(1 to "A-1"))
        // Known fields are sent keyed by their id as text, together with name and phone.
        assertEquals(mapOf("1" to "A-1", "name" to "Bob", "phone" to "+100"), service.clients.getValue(key).data)
    }

    @Test
    fun searchFindsStoredMessages() = runBlocking {
        startConnected()
        listOf("Hello world", "they said hello", "Goodbye").forEach { service.operatorSays(it) }
        await("messages") { sdk.messages.value.size == 3 }
        // Both searches ignore case by default. BEGINSWITH with true matches only at the start of
        // the text and respects case, so lowercase hello finds nothing.
        assertEquals(setOf("Hello world", "they said hello"), sdk.fullTextSearch("hello").map { it.text }.toSet())
        assertEquals(2, sdk.searchByQuery("HELLO").size)
        assertEquals(listOf("Hello world"), sdk.searchByQuery("Hello", SearchOptions(QueryStringOperator.BEGINSWITH, true)).map { it.text })
        assertTrue(sdk.searchByQuery("hello", SearchOptions(QueryStringOperator.BEGINSWITH, true)).isEmpty())
        // An empty query returns no messages.
        assertTrue(sdk.fullTextSearch("").isEmpty())
    }

    @Test
    fun flushAllClearsTheKeyAndMessages() = runBlocking {
        startConnected()
        sdk.sendMessage("to forget")
        awaitMessage("sent") { it.status != DeliveryStatus.SENDING }
        // flushAll on the instance empties the messages and forgets the client key.
        sdk.flushAll()
        await("no messages") { sdk.messages.value.isEmpty() }
        assertNull(sdk.clientPhone)
        // The app-level flush clears a store on disk.
        recreate { inMemory = false }
        startConnected()
        sdk.sendMessage("on disk")
        awaitMessage("sent") { it.status != DeliveryStatus.SENDING }
        sdk.close()
        // The static flushAll runs while no instance is open and clears the on-disk store, so a
        // new instance starts with no key and no messages.
        PririNor.flushAll(context)
        recreate { inMemory = false }
        assertNull(sdk.clientPhone)
        // The sleep gives the new instance time to publish whatever it loads, so the empty list is
        // meaningful.
        Thread.sleep(300)
        assertTrue(sdk.messages.value.isEmpty())
    }

    @Test
    fun closeStopsTheSocketAndTheFlows() = runBlocking {
        val uncaught = mutableListOf<Throwable>()
        // Uncaught exceptions from any thread are collected, so the test can check that create and
        // close leave none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        // Five create-and-close cycles run before the real one, so repeated close is covered too.
        repeat(5) { recreate() }
        val key = startConnected()
        sdk.close()
        await("socket closed at the stand-in") { service.clients.getValue(key).sockets.isEmpty() }
        // A message sent after close must not reach the list, and the client must not reconnect.
        service.operatorSays("after close")
        Thread.sleep(1_500)
        assertTrue(sdk.messages.value.isEmpty())
        assertTrue(service.clients.getValue(key).sockets.isEmpty())
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun aWrongTokenIsRefusedWithTheServersError() = runBlocking {
        recreate(token = "wrong")
        // With a refused token, start returns null and the error flow holds the server's message
        // and status.
        assertNull(sdk.start())
        val error = sdk.error.value as NetworkException
        assertEquals("Unknown widget token", error.message)
        assertEquals(401, error.errorCode)
    }
}
