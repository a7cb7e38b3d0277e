/*
 * Checks three behaviours of the SDK against the local ChatService through the shared test base.
 * Calls without a client key or an open socket report their failure in sdk.error. A resend reuses
 * an attachment that was already uploaded. A stored message that can't be mapped reports an error
 * while other state keeps updating.
 */
package com.pririnor.pririnor_sdk

import android.net.Uri
import com.pririnor.pririnor_sdk.datasource.services.ConnectionState
import com.pririnor.pririnor_sdk.domain.entities.DeliveryStatus
import com.pririnor.pririnor_sdk.exceptions.ClientIsNotAuthorizedException
import com.pririnor.pririnor_sdk.exceptions.MissedConnectionException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ChatService
import java.io.File

/** The rules that the jobs rest on, through the SDK and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PririNorRulesTest : ChatTestBase() {

    @Test
    fun requestsNeedAClientKeyAndAnOpenSocket() = runBlocking {
        // This runs before startConnected, so no client key exists yet. The fetch must not throw
        // and instead leaves its failure in sdk.error.
        sdk.fetchMessages()
        assertTrue(sdk.error.value.toString(), sdk.error.value is ClientIsNotAuthorizedException)
        startConnected()
        sdk.stop()
        awaitState(ConnectionState.CLOSED)
        sdk.read()
        assertTrue(sdk.error.value.toString(), sdk.error.value is MissedConnectionException)
    }

    @Test
    fun resendKeepsAnUploadThatWentThrough() = runBlocking {
        val key = startConnected()
        // The stand-in takes the file but, not knowing the client, refuses the message.
        val client = service.clients.remove(key)!!
        val file = File.createTempFile("scan", ".txt").apply { writeText("scan") }
        sdk.sendMessage("scan", AttachedFile.fromUri(context, Uri.fromFile(file), "scan.txt", "text/plain", 4))
        val failed = awaitMessage("not delivered") { it.status == DeliveryStatus.NOT_DELIVERED }
        val uploaded = failed.attachments!!.single()
        // upload_attach checks only the widget token, so the file went through even though inbox
        // refused the unknown client.
        assertEquals(DeliveryStatus.SENT, uploaded.status)
        service.clients[key] = client
        sdk.resendMessage(failed)
        val sent = awaitMessage("delivered") { it.status == DeliveryStatus.DELIVERED }
        // Each upload path in ChatService carries a fresh id, so an equal link shows that the
        // resend reused the earlier upload and did not upload again.
        assertEquals(uploaded.link, sent.attachments!!.single().link)
    }

    @Test
    fun aMessageThatCantBeMappedLeavesTheOtherCollectorsRunning() = runBlocking {
        val key = startConnected()
        // A message type that the SDK doesn't know fails the mapping of the stored messages.
        val client = service.clients.getValue(key)
        client.messages += ChatService.Message(99, client.number, 8, "rating", client.nextDate(), null, emptyList())
        sdk.fetchNewMessages()
        await("the mapping error") { sdk.error.value is NoSuchElementException }
        service.setOperator("Kate", null)
        // The operator change arrives over the socket after the mapping failure, so seeing it
        // shows that this collector kept running.
        await("the operator") { sdk.operator.value?.name == "Kate" }
    }
}
