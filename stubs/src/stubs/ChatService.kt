/*
 * Stand-in for the chat service that the SDK talks to (REST + WebSocket), which can't be had here.
 * A small working replacement on Ktor server (CIO + WebSockets), on this machine only: it keeps
 * clients, their messages, uploads and read / delivery marks in memory. Its console (standard
 * input) is the operator's side: a line of text is an operator message; /name, /typing and /read
 * are commands. Shapes follow the SDK's DTOs, events and serializers.
 */
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.path
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.utils.io.readRemaining
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.io.readByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class ChatService(private val token: String) {

    class Message(
        val id: Long, val from: Int, val type: Int, val text: String, val date: Int,
        val remoteId: String?, val attachments: List<JsonObject>, var read: Int = 0
    )

    class Client(val key: String, val number: Int) {
        val messages = CopyOnWriteArrayList<Message>()
        val data = ConcurrentHashMap<String, String>()
        var deliveredId: String? = null
        internal val sockets = CopyOnWriteArrayList<DefaultWebSocketServerSession>()
        private var lastDate = 0

        /** Dates are whole seconds; each client's dates increase, so date bounds are exact. */
        @Synchronized
        fun nextDate(): Int = maxOf((System.currentTimeMillis() / 1000).toInt(), lastDate + 1).also { lastDate = it }
    }

    private val widget = Json.parseToJsonElement(
        ChatService::class.java.getResource("/widget.json")!!.readText()
    ).jsonObject
    private val ids = AtomicLong(1)
    private val uploads = ConcurrentHashMap<String, ByteArray>()
    val clients = ConcurrentHashMap<String, Client>()
    private var operator: JsonObject = widget["operator"]!!.jsonObject

    fun start(port: Int): EmbeddedServer<*, *> = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(WebSockets)
        // The socket of an unknown client or a wrong token is refused before the upgrade.
        intercept(ApplicationCallPipeline.Plugins) {
            if (context.request.path() == "/widget_ws_new" && client(context, context.request.queryParameters.toMap()) == null) finish()
        }
        routing {
            post("/start") {
                val query = call.request.queryParameters
                if (query["id"] != token) return@post refuse(call, HttpStatusCode.Unauthorized, "Unknown widget token")
                val client = query["client_key"]?.let { clients[it] }
                    ?: Client(UUID.randomUUID().toString(), clients.size + 1).also { clients[it.key] = it }
                call.respondJson(buildJsonObject {
                    put("client_key", client.key)
                    put("chat_center", chatCenter)
                    put("active_channel", 1)
                    put("custom_fields", widget["custom_fields"]!!)
                })
            }
            get("/messages") {
                val query = call.request.queryParameters
                val client = client(call, query.toMap()) ?: return@get
                val after = query["created_after"]?.toLong() ?: Long.MIN_VALUE
                val before = query["created_before"]?.toLong() ?: Long.MAX_VALUE
                val page = client.messages.filter { it.date in (after + 1) until before }
                    .sortedByDescending { it.date }.take(PAGE_SIZE)
                call.respondJson(buildJsonObject {
                    put("chat_center", chatCenter)
                    put("messages", JsonArray(page.map { it.toDto() }))
                    put("operator", operator)
                })
            }
            post("/inbox") {
                val body = Json.parseToJsonElement(call.receiveText()).jsonObject
                val client = client(call, body.strings()) ?: return@post
                val attachments = (body["attachments"] as? JsonArray).orEmpty().map {
                    JsonObject(it.jsonObject + ("id" to JsonPrimitive(ids.getAndIncrement())))
                }
                val message = Message(
                    ids.getAndIncrement(), client.number, 1, body.string("body") ?: "", client.nextDate(),
                    body.string("remote_id"), attachments
                )
                client.messages += message
                call.respondJson(buildJsonObject { put("success", true) })
                // The stored message goes back on the client's socket once the answer is out.
                call.application.launch {
                    delay(ECHO_DELAY_MS)
                    client.send("message", message.toEvent())
                }
            }
            post("/upload_attach") {
                var widgetToken: String? = null
                val files = mutableMapOf<String, ByteArray>()
                call.receiveMultipart().forEachPart { part ->
                    when (part) {
                        is PartData.FormItem -> if (part.name == "widget_token") widgetToken = part.value
                        is PartData.FileItem -> files[part.originalFileName ?: "file"] =
                            part.provider().readRemaining().readByteArray()
                        else -> Unit
                    }
                    part.dispose()
                }
                if (widgetToken != token) return@post refuse(call, HttpStatusCode.Unauthorized, "Unknown widget token")
                call.respondJson(buildJsonObject {
                    files.forEach { (name, bytes) ->
                        val path = "/uploads/${ids.getAndIncrement()}/$name"
                        uploads[path] = bytes
                        // The SDK decodes this value once more as a JSON string.
                        put(name, Json.encodeToString(JsonPrimitive.serializer(), JsonPrimitive(path)))
                    }
                })
            }
            post("/read") {
                val client = client(call, Json.parseToJsonElement(call.receiveText()).jsonObject.strings()) ?: return@post
                client.messages.filter { it.type == 2 }.forEach { it.read = 1 }
                call.respondJson(buildJsonObject { put("success", true) })
            }
            post("/delivery") {
                val body = Json.parseToJsonElement(call.receiveText()).jsonObject
                val client = client(call, body.strings()) ?: return@post
                client.deliveredId = body.string("id")
                call.respondJson(buildJsonObject { put("success", true) })
            }
            post("/send_client_params") {
                val body = Json.parseToJsonElement(call.receiveText()).jsonObject
                val client = client(call, body.strings()) ?: return@post
                body["data"]?.jsonObject?.forEach { (key, value) -> client.data[key] = value.jsonPrimitive.content }
                call.respondJson(buildJsonObject { })
            }
            webSocket("/widget_ws_new") {
                val client = clients.getValue(call.request.queryParameters["client_id"]!!)
                client.sockets += this
                try {
                    for (frame in incoming) {
                        val text = (frame as? Frame.Text)?.readText() ?: continue
                        val action = runCatching { Json.parseToJsonElement(text).jsonObject.string("action_name") }.getOrNull()
                        if (action == "ping") send(Frame.Text("\"pong\""))
                    }
                } finally {
                    client.sockets -= this
                }
            }
        }
    }.start(wait = false)

    /** The bytes kept for an uploaded content path. */
    fun upload(path: String): ByteArray? = uploads[path]

    /** The operator writes to every client. */
    suspend fun operatorSays(text: String) = clients.values.forEach { client ->
        val message = Message(ids.getAndIncrement(), client.number, 2, text, client.nextDate(), null, emptyList())
        client.messages += message
        client.send("message", message.toEvent())
    }

    suspend fun setOperator(name: String, avatar: String?) {
        operator = buildJsonObject { put("name", name); put("avatar", avatar) }
        broadcast("change operator", operator)
    }

    suspend fun typing(on: Boolean) = broadcast("change operator_typing", buildJsonObject { put("status", on) })

    /** The operator has read the clients' messages. */
    suspend fun readClientMessages() {
        clients.values.forEach { client -> client.messages.filter { it.type == 1 }.forEach { it.read = 1 } }
        broadcast("message_read", buildJsonObject { })
    }

    /** Closes every open socket, as a dropped connection does. */
    suspend fun dropSockets() = clients.values.forEach { client -> client.sockets.forEach { it.close() } }

    suspend fun console(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        when (words[0]) {
            "/name" -> setOperator(words.getOrElse(1) { "Operator" }, words.getOrNull(2))
            "/typing" -> typing(words.getOrNull(1) != "off")
            "/read" -> readClientMessages()
            "" -> Unit
            else -> operatorSays(line)
        }
    }

    private suspend fun broadcast(action: String, data: JsonObject) = clients.values.forEach { it.send(action, data) }

    private suspend fun Client.send(action: String, data: JsonObject) {
        val frame = buildJsonObject { put("action_name", action); put("data", data) }.toString()
        sockets.forEach { runCatching { it.send(Frame.Text(frame)) } }
    }

    /** The client named by client_id, when the widget token is right; otherwise the call is refused. */
    private suspend fun client(call: ApplicationCall, fields: Map<String, String?>): Client? {
        if (fields["widget_token"] != token) {
            refuse(call, HttpStatusCode.Unauthorized, "Unknown widget token")
            return null
        }
        return clients[fields["client_id"]] ?: run {
            refuse(call, HttpStatusCode.Forbidden, "Unknown client")
            null
        }
    }

    private fun Message.toDto() = buildJsonObject {
        put("id", id); put("from", from); put("read", read); put("status", 1); put("text", text)
        put("type", type); put("date", date); put("attachments", JsonArray(attachments)); put("remote_id", remoteId)
    }

    private fun Message.toEvent() = buildJsonObject {
        put("id", id); put("text", text); put("sent_at", date); put("created", date)
        put("attachments", JsonArray(attachments)); put("remote_id", remoteId); put("type", type)
    }

    private companion object {
        const val PAGE_SIZE = 5
        const val ECHO_DELAY_MS = 300L
        val chatCenter = buildJsonObject { put("status", true) }

        suspend fun refuse(call: ApplicationCall, status: HttpStatusCode, error: String) =
            call.respondJson(buildJsonObject { put("error", error); put("code", status.value); put("success", false) }, status)

        suspend fun ApplicationCall.respondJson(body: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
            respondText(body.toString(), ContentType.Application.Json, status)

        fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

        fun JsonObject.strings(): Map<String, String?> = mapValues { (key, _) -> string(key) }

        fun io.ktor.http.Parameters.toMap(): Map<String, String?> = names().associateWith { get(it) }
    }
}

fun main() {
    val port = System.getProperty("stub.port", "8080").toInt()
    val token = System.getProperty("stub.token", "demo-token")
    val service = ChatService(token)
    service.start(port)
    println("Chat-service stand-in on http://127.0.0.1:$port, widget token \"$token\".")
    println("Type a line to write as the operator; /name <name> [avatar], /typing on|off, /read.")
    while (true) {
        val line = readlnOrNull() ?: break
        runBlocking { service.console(line) }
    }
    // Without a console the stand-in keeps serving.
    Thread.currentThread().join()
}
