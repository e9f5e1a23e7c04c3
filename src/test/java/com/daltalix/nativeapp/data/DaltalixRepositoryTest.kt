/*
 * A local HttpServer serves three fixed answers: a 403 whose JSON message is null but whose error
 * is set, a 200 whose body says ok false, and a reply delayed by 1.5 seconds. The tests call
 * repository methods and read either the failure's message or the absence of any result.
 */
package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The failure rules of DaltalixRepository.safeApiCall against a local HTTP server. */
@RunWith(RobolectricTestRunner::class)
class DaltalixRepositoryTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun startServer() {
        server.createContext("/shop/item.php") { exchange ->
            val body = """{"ok":false,"message":null,"error":"Geen toegang"}""".toByteArray()
            // Even with message set to JSON null, the failure must carry the error text.
            exchange.sendResponseHeaders(403, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/shop/create_item.php") { exchange ->
            val body = """{"ok":false,"message":"Je hebt het maximum aantal items bereikt."}""".toByteArray()
            // HTTP 200 with ok false must still be a failure that carries the body's message.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/businesses.php") { exchange ->
            Thread.sleep(1_500)
            // A length of -1 sends headers without a body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun stopServer() {
        System.clearProperty(BASE_URL_PROPERTY)
        server.stop(0)
    }

    @Test
    fun httpErrorSkipsAJsonNullMessage() = runBlocking {
        val result = DaltalixRepository().getShopItem("1")

        assertEquals("Geen toegang", result.exceptionOrNull()?.message)
    }

    @Test
    fun aRefusedItemCreationIsAFailureWithTheServersMessage() = runBlocking {
        val result = DaltalixRepository().createShopItem("Roti", "", "45", "SRD", "product", imagePart = null)

        assertEquals("Je hebt het maximum aantal items bereikt.", result.exceptionOrNull()?.message)
    }

    @Test
    fun cancelledCallReturnsNoFailure() = runBlocking {
        var result: Result<*>? = null
        // result is assigned only if getBusinesses returns. Running on IO keeps runBlocking's
        // thread free for the delay.
        val job = launch(Dispatchers.IO) { result = DaltalixRepository().getBusinesses() }
        delay(500)
        // The call is cancelled after 500 ms, before the server answers at 1.5 s.
        job.cancelAndJoin()

        // Still null, so after cancellation getBusinesses returned no Result at all, failure or
        // otherwise.
        assertNull(result)
    }
}
