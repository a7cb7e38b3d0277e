/*
 * Runs a local CIO server whose single POST route replies with whatever status, body and content
 * type the test last set, and points a real ApiServiceImpl and ClientRepositoryImpl at it. Every
 * check goes through failure, which sets the reply, runs one request and pulls the
 * NetworkException out of the Error result as a message and code pair. Because the reply lives in
 * mutable fields, the checks within a test run one after another against the same server.
 */
package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.HttpClient
import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsRequestDto
import com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsResponseDto
import com.pririnor.pririnor_sdk.datasource.services.ApiServiceImpl
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult
import com.pririnor.pririnor_sdk.datasource.utils.database
import com.pririnor.pririnor_sdk.datasource.utils.safeApiCall
import com.pririnor.pririnor_sdk.exceptions.NetworkException
import com.pririnor.pririnor_sdk.repositories.ClientRepositoryImpl
import com.pririnor.pririnor_sdk.repositories.MessageRepositoryImpl
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** How HTTP failures become a NetworkException with the server's message and code. */
class NetworkErrorMappingTest {
    /**
     * These fields are mutable because the route reads them on every request; each failure call
     * changes them first.
     */
    private var status = HttpStatusCode.OK
    private var body = "{}"
    private var type = ContentType.Application.Json
    /**
     * Port 0 lets the system choose a free port, which is read back on the next line once the
     * server has started.
     */
    private val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        // {...} is a tailcard that matches any path, so every POST endpoint gets the same reply.
        routing { post("{...}") { call.respondText(body, type, status) } }
    }.start()
    private val port = runBlocking { server.engine.resolvedConnectors().first().port }
    private val settings = Settings("token", "http://127.0.0.1:$port", "ws://127.0.0.1:$port", "http://127.0.0.1:$port")
    private val api = ApiServiceImpl(HttpClient(settings), settings)
    private val repository = ClientRepositoryImpl(settings, api)

    @After
    fun stop() = server.stop(0, 0)

    /**
     * request defaults to sendClientParams. A request passed in must also end in
     * NetworkResult.Error, or the cast throws ClassCastException and the test fails.
     */
    private fun failure(
        code: Int, answer: String, contentType: ContentType = ContentType.Application.Json,
        request: suspend () -> NetworkResult<*> = { repository.sendClientParams("key", mapOf("name" to "Bob")) }
    ): Pair<String?, Int> {
        status = HttpStatusCode.fromValue(code)
        body = answer
        type = contentType
        val result = runBlocking { request() }
        val error = (result as NetworkResult.Error).error as NetworkException
        return error.message to error.errorCode
    }

    @Test
    fun errorBodiesGiveTheServersMessageAndCode() {
        // The JSON code wins over the HTTP status: 300 becomes 301, and 404 becomes 403.
        assertEquals("Moved" to 301, failure(300, """{"error":"Moved","code":301,"success":false}"""))
        assertEquals("Unknown client" to 403, failure(404, """{"error":"Unknown client","code":403}"""))
        // For 5xx replies the code is taken from a status field rather than from code.
        assertEquals("Maintenance" to 503, failure(500, """{"status":503,"error":"Maintenance"}"""))
        // A 502 gets the fixed unavailable message and code; its HTML body is never read.
        assertEquals("Server is unavailable" to 502, failure(502, "<html>bad gateway</html>", ContentType.Text.Html))
    }

    @Test
    fun missingFieldsFallBackToTheHttpStatus() {
        // A null error falls back to the exception's own text, which contains the HTTP status 422.
        val (message, code) = failure(422, """{"error":null}""")
        assertEquals(422, code)
        assertTrue(message!!, message.contains("422"))
        // A null status still yields the HTTP 400 as the code, even though the body carries a
        // message.
        assertEquals(400, failure(400, """{"status":null,"error":"Bad"}""").second)
    }

    @Test
    fun errorPagesThatAreNotJsonFallBackToTheHttpStatus() {
        assertEquals(300, failure(300, "<html>moved</html>", ContentType.Text.Html).second)
        // An empty body does not decode as an error, so the 404 status becomes the code.
        assertEquals(404, failure(404, "").second)
        assertEquals(503, failure(503, "<html>maintenance</html>", ContentType.Text.Html).second)
        val request = SendClientParamsRequestDto("token", "key", emptyMap())
        // safeApiCall is checked the same way when it is called directly, outside the repository.
        assertEquals(404, failure(404, "") { safeApiCall<SendClientParamsResponseDto> { api.sendClientParams(request) } }.second)
    }

    @Test
    fun chatRequestsFallBackToTheHttpStatusToo() {
        // This test opens a Realm database, so it is skipped where Realm's native library is
        // unavailable.
        ChatTestBase.assumeRealm()
        // This switches inMemory on the shared settings. The repository is closed in finally even
        // when an assertion fails.
        val messages = MessageRepositoryImpl(settings, database(settings.apply { inMemory = true }), api)
        try {
            assertEquals(503, failure(503, "<html>busy</html>", ContentType.Text.Html) { messages.start(null) }.second)
            assertEquals(404, failure(404, "") { messages.start(null) }.second)
        } finally {
            messages.close()
        }
    }

    @Test
    fun undecodableSuccessBodiesAreReportedWithoutACode() {
        // A 200 with a body that cannot become the DTO gives code 0. The text/plain reply yields
        // the transformation error, while the JSON array yields the generic unknown error.
        assertEquals("Can't transformation request" to 0, failure(200, "ok", ContentType.Text.Plain))
        assertEquals("An unknown error occurred" to 0, failure(200, "[1, 2]"))
    }
}
