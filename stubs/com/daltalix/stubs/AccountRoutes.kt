/**
 * Stand-in for the app's backend: accounts (login, registration, sign-up, profile photo, e-mail
 * verification), consent, push tokens, support messages and the app version check.
 */
package com.daltalix.stubs

import java.time.Duration

private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
const val MIN_PASSWORD_LENGTH = 8

/** The checks that registration and sign-up share, keyed by the field names the app sends. */
private fun Call.accountErrors(prefix: String, fullName: String?, email: String?, phone: String?, password: String?): MutableMap<String, String> {
    val errors = linkedMapOf<String, String>()
    if (fullName == null) errors[prefix + "full_name"] = "Vul je naam in."
    if (email == null || !emailPattern.matches(email)) errors[prefix + "email"] = "Vul een geldig e-mailadres in."
    else if (store.userByEmail(email) != null) errors[prefix + "email"] = "Dit e-mailadres is al in gebruik."
    if (phone == null) errors[prefix + "phone"] = "Vul je telefoonnummer in."
    if ((password?.length ?: 0) < MIN_PASSWORD_LENGTH) errors[prefix + "password"] = "Je wachtwoord moet minstens $MIN_PASSWORD_LENGTH tekens hebben."
    return errors
}

fun accountRoutes(): Map<String, Handler> = mapOf(
    on("POST auth/login.php") {
        val email = str("email")
        val password = json.get("password")?.takeUnless { it.isJsonNull }?.asString
        checkFields(buildMap {
            if (email == null) put("email", "Vul je e-mailadres in.")
            if (password.isNullOrEmpty()) put("password", "Vul je wachtwoord in.")
        })
        val user = store.userByEmail(email!!)?.takeIf { it.password == password }
            ?: fail(401, "Onjuist e-mailadres of wachtwoord.")
        ok("message" to "Je bent ingelogd.", "user" to store.userJson(user), "token" to store.tokenFor(user))
    },
    on("POST auth/register.php") {
        checkFields(accountErrors("", str("full_name"), str("email"), str("phone"), json.get("password")?.asString))
        val user = store.addUser(str("email")!!, json.get("password").asString, str("full_name")!!, str("phone"), emailVerified = false)
        user.address = str("address")
        user.district = str("district")
        ok("message" to "Je account is aangemaakt.", "user" to store.userJson(user), "token" to store.tokenFor(user))
    },
    on("POST api/signup/complete.php") {
        val personal = obj("personal_account") ?: fail(422, "Persoonlijke gegevens ontbreken.")
        fun personal(key: String) = personal.get(key)?.takeUnless { it.isJsonNull }?.asString?.trim()?.ifEmpty { null }
        val isBusiness = str("signup_type") == "business"
        val business = obj("business")
        fun business(key: String) = business?.get(key)?.takeUnless { it.isJsonNull }?.asString?.trim()?.ifEmpty { null }
        val plan = planFor(str("selected_plan"))
        val errors = accountErrors("", personal("full_name"), personal("email"), personal("phone"), personal.get("password")?.asString)
        if (personal.get("password")?.asString != personal.get("password_confirmation")?.asString) {
            errors["password_confirmation"] = "De wachtwoorden komen niet overeen."
        }
        if (isBusiness) {
            if (business("name") == null) errors["business.name"] = "Vul de naam van je onderneming in."
            if (business("category") == null) errors["business.category"] = "Kies een categorie."
            if (business("description") == null) errors["business.description"] = "Beschrijf je onderneming."
            if (plan == null) errors["selected_plan"] = "Kies een pakket."
            if (str("billing_period") !in setOf("month", "year")) errors["billing_period"] = "Kies maand of jaar."
        }
        if (bool("accepted_terms") != true) errors["accepted_terms"] = "Accepteer de voorwaarden."
        if (bool("accepted_privacy") != true) errors["accepted_privacy"] = "Accepteer de privacyverklaring."
        checkFields(errors)
        val user = store.addUser(personal("email")!!, personal.get("password").asString, personal("full_name")!!, personal("phone"), emailVerified = false)
        val created = if (isBusiness) {
            store.addBusiness(user, business("name")!!, business("category")!!, plan!!.tier, str("billing_period")!!).apply {
                description = business("description")!!
                phone = business("phone"); whatsapp = business("whatsapp"); email = business("email")
                district = business("district"); address = business("address")
                openingHours = business("opening_hours"); website = business("website")
            }
        } else null
        ok(
            "message" to if (created == null) "Welkom! Je account is aangemaakt." else "Je account en onderneming zijn aangemaakt.",
            "user" to store.userJson(user),
            "business" to created?.let { store.businessJson(it) },
            "token" to store.tokenFor(user),
            "token_type" to "Bearer",
            "redirect_type" to if (created == null) "home" else "business_onboarding",
            "subscription_status" to created?.subscriptionStatus,
            "verification_status" to created?.verificationStatus,
        )
    },
    on("POST auth/profile_photo.php") {
        val user = user()
        val photo = file ?: fail(422, "Kies een foto.", mapOf("profile_photo" to "Kies een foto."))
        if (photo.contentType?.startsWith("image/") != true) fail(422, "Alleen afbeeldingen zijn toegestaan.", mapOf("profile_photo" to "Alleen afbeeldingen zijn toegestaan."))
        user.profilePhoto = keep(photo)
        ok("message" to "Profielfoto bijgewerkt.", "user" to store.userJson(user), "profile_photo" to user.profilePhoto)
    },
    on("GET api/me.php") { ok("user" to store.userJson(user())) },
    on("POST api/auth/email-verification/resend.php") {
        val user = user()
        if (user.emailVerified) return@on ok("already_verified" to true, "message" to "Je e-mailadres is al geverifieerd.")
        val last = user.lastVerificationMailAt
        val now = store.now()
        if (last != null && Duration.between(last, now) < Duration.ofMinutes(1)) fail(429, "Wacht even voordat je opnieuw een link vraagt.")
        user.lastVerificationMailAt = now
        ok("message" to "Nieuwe verificatielink verstuurd naar ${user.email}.")
    },
    on("POST api/me/consent") {
        if (bool("accepted_terms") != true || bool("accepted_privacy") != true || bool("accepted_cookie_policy") != true) {
            fail(422, "De verplichte toestemmingen ontbreken.", mapOf("accepted_terms" to "Verplicht."))
        }
        val consent = json.entrySet().associate { it.key to it.value.toString().trim('"') }
        optionalUser()?.let { it.consent = consent } ?: store.anonymousConsents.add(consent)
        ok("message" to "Toestemming opgeslagen.")
    },
    on("POST api/me/push-token") {
        val user = user()
        val token = str("token") ?: fail(422, "Token ontbreekt.", mapOf("token" to "Verplicht."))
        user.pushTokens.removeAll { it["token"] == token }
        user.pushTokens += mapOf("token" to token, "platform" to str("platform"), "app_version" to str("app_version"), "device_model" to str("device_model"))
        ok("message" to "Push-token geregistreerd.")
    },
    on("POST api/contact/submit.php") {
        val contact = obj("contact")
        checkFields(buildMap {
            if (str("subject") == null) put("subject", "Vul een onderwerp in.")
            if (str("message") == null) put("message", "Schrijf je bericht.")
            if (contact == null || contact.keySet().none { !contact[it].isJsonNull && contact[it].asString.isNotBlank() }) {
                put("contact", "Laat een manier achter om je te bereiken.")
            }
        })
        store.supportMessages += json.entrySet().associate { it.key to it.value.toString() } + ("user_id" to optionalUser()?.id)
        ok("message" to "Bedankt! We nemen zo snel mogelijk contact met je op.")
    },
    on("GET api/app/android/version") {
        val current = str("current_version_code")?.toIntOrNull() ?: fail(422, "Versiecode ontbreekt.")
        val latest = store.appVersion
        ok(
            "latest_version_code" to (latest?.versionCode ?: current),
            "latest_version_name" to (latest?.versionName ?: str("current_version_name")),
            "minimum_supported_version_code" to (latest?.minimumSupportedCode ?: 0),
            "update_available" to (latest != null && latest.versionCode > current),
            "force_update" to (latest != null && current < latest.minimumSupportedCode),
            "title" to "Nieuwe versie beschikbaar",
            "message" to if (latest != null && latest.versionCode > current) "Versie ${latest.versionName} staat klaar." else "Je gebruikt de nieuwste versie.",
            "release_notes" to latest?.releaseNotes,
            "apk_url" to latest?.apkUrl,
            "apk_sha256" to latest?.apkSha256,
            "apk_size_bytes" to latest?.apkSizeBytes,
            "package_name" to str("package_name"),
        )
    },
)
