/**
 * Stand-in for the app's backend (the real server can't be had here): a small HTTP server on a
 * free loopback port that serves the endpoints the app calls from an in-memory [StubStore]. The
 * app reaches it through the `daltalix.api.baseUrl` system property that ApiClient reads.
 */
package com.daltalix.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

typealias Handler = Call.() -> Map<String, Any?>

class StubBackend(val store: StubStore = StubStore()) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val routes: Map<String, Handler> = accountRoutes() + shopRoutes() + chatRoutes() + businessRoutes() + professionalRoutes()

    /**
     * Runs before each request is served, outside the store's lock: a test holds one back here, or
     * answers it with the HttpError that it throws.
     */
    @Volatile var beforeServe: (Call) -> Unit = {}

    /** Address of the running server, ending in a slash, e.g. `http://127.0.0.1:41234/`. */
    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}/"

    fun start(port: Int = 0): StubBackend {
        val pool = Executors.newCachedThreadPool { Thread(it, "stub-backend").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            executor = pool
            start()
        }
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val call = Call(exchange, store, baseUrl)
        val (status, body) = try {
            beforeServe(call)
            synchronized(store) {
                if (exchange.requestMethod == "GET" && call.path.startsWith("uploads/")) return serveUpload(exchange, call.path)
                val action = call.query["action"]?.let { "?action=$it" }.orEmpty()
                val handler = routes["${exchange.requestMethod} ${call.path}$action"]
                    ?: throw HttpError(404, "Onbekend endpoint: ${exchange.requestMethod} /${call.path}")
                200 to handler(call)
            }
        } catch (error: HttpError) {
            error.status to error.body()
        } catch (error: RuntimeException) {
            500 to mapOf("ok" to false, "success" to false, "message" to "Serverfout: ${error.message}")
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun serveUpload(exchange: HttpExchange, path: String) {
        val upload = store.uploads[path.removePrefix("uploads/")]
        if (upload == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.responseHeaders.add("Content-Type", upload.contentType ?: "application/octet-stream")
            exchange.sendResponseHeaders(200, upload.bytes.size.toLong())
            exchange.responseBody.use { it.write(upload.bytes) }
        }
        exchange.close()
    }

    /** Loads users, businesses and items from a seed file (see `stubs/seed.json`). */
    fun seed(file: File): StubBackend {
        val root = JsonParser.parseString(file.readText()).asJsonObject
        synchronized(store) {
            val users = root.getAsJsonArray("users").associate { element ->
                val json = element.asJsonObject
                val user = store.addUser(json.str("email")!!, json.str("password")!!, json.str("full_name")!!, json.str("phone"))
                json.str("email")!! to user
            }
            root.getAsJsonArray("businesses").forEach { element ->
                val json = element.asJsonObject
                val business = store.addBusiness(users.getValue(json.str("owner")!!), json.str("name")!!, json.str("type")!!)
                business.description = json.str("description").orEmpty()
                business.district = json.str("district")
                json.getAsJsonArray("items").forEach { itemElement ->
                    val item = itemElement.asJsonObject
                    store.addItem(business, item.str("title")!!, item["price"].asDouble, item.str("currency") ?: "SRD",
                        item.str("item_type") ?: "product", item.str("description").orEmpty())
                }
            }
        }
        return this
    }

    companion object {
        val gson: Gson = GsonBuilder().create()

        /**
         * The start command: `main [seedFile] [port] [versionCode versionName]` runs the stand-in
         * until the process is stopped.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = StubBackend().start(args.getOrNull(1)?.toInt() ?: 0)
            backend.seed(File(args.getOrNull(0) ?: "stubs/seed.json"))
            if (args.size >= 4) backend.store.appVersion = AppVersion(args[2].toInt(), args[3])
            println("Stand-in backend: ${backend.baseUrl}")
            Thread.currentThread().join()
        }
    }
}

class HttpError(val status: Int, message: String, val fieldErrors: Map<String, String>? = null, val code: String? = null) : Exception(message) {
    fun body() = mapOf("ok" to false, "success" to false, "message" to message, "error" to code, "field_errors" to fieldErrors)
}

fun fail(status: Int, message: String, fieldErrors: Map<String, String>? = null, code: String? = null): Nothing =
    throw HttpError(status, message, fieldErrors, code)

/** 422 with every invalid field, or nothing when all are valid. */
fun checkFields(errors: Map<String, String>) {
    if (errors.isNotEmpty()) fail(422, errors.values.first(), errors)
}

private fun decode(value: String): String = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8")

fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = mapOf("ok" to true, "success" to true, *pairs)

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

/** One request: its path, query, JSON or multipart body and the user its bearer token names. */
class Call(private val exchange: HttpExchange, val store: StubStore, val baseUrl: String) {
    val path: String = exchange.requestURI.path.trimStart('/')
    /** OkHttp escapes spaces as %20 and leaves '+' as is, so a '+' (a time offset) stays a '+'. */
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
    val header: (String) -> String? = { exchange.requestHeaders.getFirst(it) }
    private val bodyBytes: ByteArray by lazy { exchange.requestBody.readBytes() }
    private val contentType = header("Content-Type").orEmpty()
    val json: JsonObject by lazy {
        if (contentType.startsWith("application/json") && bodyBytes.isNotEmpty()) {
            JsonParser.parseString(String(bodyBytes, Charsets.UTF_8)).asJsonObject
        } else JsonObject()
    }
    val parts: List<Part> by lazy {
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) emptyList() else parseMultipart(String(bodyBytes, Charsets.ISO_8859_1), boundary)
    }
    /** The first uploaded file, whatever its part name: the app names some of them at the call site. */
    val file: Part? get() = parts.firstOrNull { it.fileName != null }

    /** A text value from the JSON body, a multipart text part or the query, blank counting as absent. */
    fun str(key: String): String? {
        val value = json.get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            ?: parts.firstOrNull { it.name == key && it.fileName == null }?.text
            ?: query[key]
        return value?.trim()?.ifEmpty { null }
    }

    fun bool(key: String): Boolean? = str(key)?.let { it == "true" || it == "1" }

    fun obj(key: String): JsonObject? = json.get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    fun optionalUser(): User? = header("Authorization")?.removePrefix("Bearer ")?.trim()
        ?.let { store.tokens[it] }?.let { store.user(it) }

    fun user(): User = optionalUser() ?: fail(401, "Log in om verder te gaan.")

    /** The caller's own business, by id or uid from [key]; 404 for another's or an unknown one. */
    fun ownBusiness(key: String = "business_id"): Business {
        val user = user()
        val id = str(key) ?: fail(422, "Onderneming ontbreekt.", mapOf(key to "Kies een onderneming."))
        return store.businesses.firstOrNull { (it.id.toString() == id || it.uid == id) && it.ownerId == user.id }
            ?: fail(404, "Onderneming niet gevonden.", code = "forbidden")
    }

    /** Keeps an uploaded file so that the returned URL serves it. */
    fun keep(part: Part): String {
        val name = store.newUid("file") + "_" + (part.fileName ?: "bestand").replace(Regex("[^A-Za-z0-9._-]"), "_")
        store.uploads[name] = Upload(part.fileName, part.contentType, part.bytes)
        return baseUrl + "uploads/" + name
    }
}

private val nameRegex = Regex(";\\s*name=\"([^\"]*)\"")
private val fileNameRegex = Regex("filename=\"([^\"]*)\"")

/** Splits a multipart/form-data body, read as ISO-8859-1 so that file bytes survive unchanged. */
private fun parseMultipart(body: String, boundary: String): List<Part> =
    body.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { chunk ->
        val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = chunk.substring(0, headerEnd).lines()
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: return@mapNotNull null
        val name = nameRegex.find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
        val type = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
        val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
        Part(name, fileNameRegex.find(disposition)?.groupValues?.get(1), type, content.toByteArray(Charsets.ISO_8859_1))
    }

/** One route: "METHOD path", with `?action=x` for the professional endpoints. */
fun on(route: String, handler: Handler): Pair<String, Handler> = route to handler
