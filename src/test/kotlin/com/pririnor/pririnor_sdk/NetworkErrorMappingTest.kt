package com.pririnor.pririnor_sdk

import com.pririnor.pririnor_sdk.datasource.network.HttpClient
import com.pririnor.pririnor_sdk.datasource.services.ApiServiceImpl
import com.pririnor.pririnor_sdk.datasource.utils.NetworkResult
import com.pririnor.pririnor_sdk.exceptions.NetworkException
import com.pririnor.pririnor_sdk.repositories.ClientRepositoryIml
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
    private var status = HttpStatusCode.OK
    private var body = "{}"
    private var type = ContentType.Application.Json
    private val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        routing { post("/send_client_params") { call.respondText(body, type, status) } }
    }.start()
    private val port = runBlocking { server.engine.resolvedConnectors().first().port }
    private val settings = Settings("token", "http://127.0.0.1:$port", "ws://127.0.0.1:$port", "http://127.0.0.1:$port")
    private val repository = ClientRepositoryIml(settings, ApiServiceImpl(HttpClient(settings), settings))

    @After
    fun stop() = server.stop(0, 0)

    private fun failure(code: Int, answer: String, contentType: ContentType = ContentType.Application.Json): Pair<String?, Int> {
        status = HttpStatusCode.fromValue(code)
        body = answer
        type = contentType
        val result = runBlocking { repository.sendClientParams("key", mapOf("name" to "Bob")) }
        val error = (result as NetworkResult.Error).error as NetworkException
        return error.message to error.errorCode
    }

    @Test
    fun errorBodiesGiveTheServersMessageAndCode() {
        assertEquals("Moved" to 301, failure(300, """{"error":"Moved","code":301,"success":false}"""))
        assertEquals("Unknown client" to 403, failure(404, """{"error":"Unknown client","code":403}"""))
        assertEquals("Maintenance" to 503, failure(500, """{"status":503,"error":"Maintenance"}"""))
        assertEquals("Server is unavailable" to 502, failure(502, "<html>bad gateway</html>", ContentType.Text.Html))
    }

    @Test
    fun missingFieldsFallBackToTheHttpStatus() {
        val (message, code) = failure(422, """{"error":null}""")
        assertEquals(422, code)
        assertTrue(message!!, message.contains("422"))
        assertEquals(400, failure(400, """{"status":null,"error":"Bad"}""").second)
    }

    @Test
    fun undecodableSuccessBodiesAreReportedWithoutACode() {
        assertEquals("Can't transformation request" to 0, failure(200, "ok", ContentType.Text.Plain))
        assertEquals("An unknown error occurred" to 0, failure(200, "[1, 2]"))
    }
}
