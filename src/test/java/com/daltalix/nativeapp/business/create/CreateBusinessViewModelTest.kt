/*
 * Runs CreateBusinessViewModel against an in-process HttpServer that answers eligibility with
 * success and the plan catalog with HTTP 500. startServer points the app at the server through
 * BASE_URL_PROPERTY before each test, and stopServer clears it afterwards. loadedModel waits until
 * a new model leaves Loading and returns the model with its Editing state. The tests then check
 * the fallback plan list and the required-field gate of the business-info step.
 */
package com.daltalix.nativeapp.business.create

import android.os.Looper
import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The create-business wizard's start against a local server whose plan catalog fails. */
@RunWith(RobolectricTestRunner::class)
class CreateBusinessViewModelTest {
    /**
     * Port 0 lets the OS choose a free port, which is read back from server.address. A backlog of
     * 0 means the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun startServer() {
        server.createContext("/api/business/create/eligibility") { exchange ->
            val body = """{"success":true,"data":{"can_create_business":true}}""".toByteArray()
            // The exact body length is sent before the body is written.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/api/plans/catalog") { exchange ->
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        server.start()
        // Set here, before loadedModel builds a model, so the model's requests reach this server.
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun stopServer() {
        // The property is global to the JVM, so it is cleared to keep later tests from aiming at a
        // stopped server.
        System.clearProperty(BASE_URL_PROPERTY)
        server.stop(0)
    }

    private fun loadedModel(): Pair<CreateBusinessViewModel, CreateBusinessUiState.Editing> {
        val model = CreateBusinessViewModel()
        // Construction alone starts the load. Idling the looper lets the results land, and the
        // 10-second deadline stops the wait. The cast below fails if the model is still Loading or
        // ended in another state.
        val deadline = System.currentTimeMillis() + 10_000
        while (model.uiState.value is CreateBusinessUiState.Loading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return model to model.uiState.value as CreateBusinessUiState.Editing
    }

    @Test
    fun failedCatalogFallsBackToTheLocalPlans() {
        val (_, state) = loadedModel()

        // With the catalog failing, the plans equal the local list built from the eligibility
        // answer.
        assertEquals(fallbackPlanOptions(state.eligibility), state.plans)
        assertEquals(listOf("gratis", "klein", "middel"), state.plans.map { it.packageKey })
        // The first fallback plan, gratis, is the one selected.
        assertEquals("gratis", state.form.selectedPackage)
    }

    @Test
    fun businessInfoStepKeepsTheUserUntilTheRequiredFieldsAreFilled() {
        val (model, _) = loadedModel()
        // The first goNext reaches BUSINESS_INFO. The second tries to leave it with an empty form
        // and is refused.
        model.goNext()
        model.goNext()

        val blocked = model.uiState.value as CreateBusinessUiState.Editing
        assertEquals(CreateBusinessStep.BUSINESS_INFO, blocked.currentStep)
        // Each of the five empty fields gets its own message. The description rule asks for at
        // least 10 characters.
        assertEquals(
            mapOf(
                "name" to "Vul de naam van uw onderneming in.",
                "type" to "Vul de categorie of het type onderneming in.",
                "description" to "Geef een korte beschrijving van minimaal 10 tekens.",
                "phone" to "Vul een geldig telefoonnummer in.",
                "district" to "Vul het district of gebied in.",
            ),
            blocked.form.fieldErrors,
        )

        model.updateName("Bakkerij Zon")
        model.updateType("Bakkerij")
        // Vers brood elke ochtend has 23 characters, above the 10-character minimum.
        model.updateDescription("Vers brood elke ochtend")
        model.updatePhone("8123456")
        model.updateDistrict("Paramaribo")
        model.goNext()

        val passed = model.uiState.value as CreateBusinessUiState.Editing
        assertEquals(CreateBusinessStep.PLAN, passed.currentStep)
        // Passing the step clears all field errors.
        assertEquals(emptyMap<String, String>(), passed.form.fieldErrors)
    }
}
