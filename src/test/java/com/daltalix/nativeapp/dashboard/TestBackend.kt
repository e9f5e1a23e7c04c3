package com.daltalix.nativeapp.dashboard

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Answers the app's requests by path with fixed JSON on a loopback port, and points ApiClient at
 * it for as long as it is open. Each request is logged as "METHOD path body".
 */
class JsonBackend(private val routes: Map<String, String>) : AutoCloseable {
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests += "${exchange.requestMethod} $path ${exchange.requestBody.readBytes().decodeToString()}"
            val body = (routes[path] ?: """{"success":false,"message":"Onbekend pad $path"}""").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    init {
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
    }

    fun requestsTo(path: String) = requests.filter { it.split(' ')[1] == path }

    override fun close() {
        server.stop(0)
        System.clearProperty(BASE_URL_PROPERTY)
    }
}

/** Runs the main looper (view model coroutines) until [condition] holds, at most ten seconds. */
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not reached in time", condition())
}

/**
 * Documents picked in tests: content://test.files/<name>?size=<bytes> reports that name and size.
 */
class TestFileProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any?>(uri.lastPathSegment, uri.getQueryParameter("size")?.toLong()))
        }

    override fun getType(uri: Uri) = when (uri.lastPathSegment?.substringAfterLast('.')) {
        "pdf" -> "application/pdf"
        "png" -> "image/png"
        else -> "text/plain"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
