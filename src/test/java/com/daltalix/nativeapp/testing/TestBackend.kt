package com.daltalix.nativeapp.testing

import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.daltalix.stubs.Call
import com.daltalix.stubs.StubBackend
import com.daltalix.stubs.StubStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One stand-in backend (`stubs/`) for the test JVM, with the app's ApiClient pointed at it.
 * Robolectric loads test classes in its own class loader, so each loader holds its own server;
 * [reset] points the setting at this loader's one, which is why every test calls it first.
 */
object TestBackend {
    private val backend: StubBackend by lazy { StubBackend().start() }

    /** The backend's data: tests seed it directly or through its HTTP API. */
    val store: StubStore get() = backend.store

    val baseUrl: String get() = backend.baseUrl

    /** Empties the store, drops the app's token and points the app at this backend. */
    fun reset(): StubStore {
        store.reset()
        backend.beforeServe = {}
        ApiClient.setAuthToken(null)
        System.setProperty(BASE_URL_PROPERTY, backend.baseUrl)
        return store
    }

    /** Runs [action] on the next request that [matches], before it is served; an HttpError it throws is the answer. */
    fun onNext(matches: (Call) -> Boolean, action: (Call) -> Unit) {
        val taken = AtomicBoolean()
        backend.beforeServe = { call -> if (matches(call) && taken.compareAndSet(false, true)) action(call) }
    }

    /**
     * Holds back the next request that [matches] until the returned latch is counted down, so a
     * later request is answered first.
     */
    fun holdNext(matches: (Call) -> Boolean): CountDownLatch =
        CountDownLatch(1).also { release -> onNext(matches) { release.await(10, TimeUnit.SECONDS) } }
}
