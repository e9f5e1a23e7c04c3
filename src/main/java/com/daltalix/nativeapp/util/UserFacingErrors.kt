/*
 * Turns exceptions from network and app calls into short user-facing messages. toUserMessage
 * checks several things in order: a connectivity failure anywhere in the cause chain, then the
 * first HttpException in the chain, then the first IllegalStateException or
 * IllegalArgumentException message, and finally the caller's fallback. For an HttpException, a
 * "message" string in the JSON error body takes priority over the text chosen by status code.
 * toUploadMessage only separates offline failures from a generic upload failure.
 */
package com.daltalix.nativeapp.util

import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

private const val OFFLINE_MESSAGE =
    "Geen internetverbinding. Controleer je verbinding en probeer het opnieuw."

fun Throwable.toUserMessage(fallback: String): String {
    // Checked first, so a cause that is an IOException, or whose message mentions a timeout, wins
    // over any HTTP status.
    if (isConnectivityFailure()) return OFFLINE_MESSAGE

    val httpException = findHttpException()
    if (httpException != null) {
        return backendMessage(httpException)
            ?: when (httpException.code()) {
                401 -> "Je sessie is verlopen. Log opnieuw in."
                403 -> "Je hebt geen toegang tot deze functie voor de geselecteerde onderneming."
                404 -> "De gevraagde gegevens zijn niet gevonden."
                409 -> "Deze wijziging kan niet worden uitgevoerd omdat de gegevens intussen zijn aangepast."
                422 -> "Controleer de ingevulde gegevens en probeer het opnieuw."
                in 500..599 -> "De server kon deze gegevens niet verwerken. Probeer het later opnieuw."
                else -> fallback
            }
    }

    return findMeaningfulMessage() ?: fallback
}

fun Throwable.toUploadMessage(): String =
    if (isConnectivityFailure()) {
        OFFLINE_MESSAGE
    } else {
        "Uploaden is mislukt. Probeer het opnieuw."
    }

/**
 * Walks this throwable and each cause, matching either by type or by a substring of the lowercased
 * message, so a plain Exception("Request timed out") counts as offline.
 */
private fun Throwable.isConnectivityFailure(): Boolean {
    var current: Throwable? = this
    while (current != null) {
        if (
            current is UnknownHostException ||
            current is ConnectException ||
            current is SocketTimeoutException ||
            current is IOException
        ) {
            return true
        }

        val message = current.message?.lowercase().orEmpty()
        if (
            "netwerk" in message ||
            "internet" in message ||
            "server onbereikbaar" in message ||
            "unable to resolve host" in message ||
            "failed to connect" in message ||
            "timeout" in message ||
            "timed out" in message
        ) {
            return true
        }

        current = current.cause
    }
    return false
}

/**
 * Returns the first HttpException found by following cause links, or null if there is none.
 */
private fun Throwable.findHttpException(): HttpException? {
    var current: Throwable? = this
    while (current != null) {
        if (current is HttpException) return current
        current = current.cause
    }
    return null
}

// Reads a short "message" string from the JSON error body, if present.
private fun backendMessage(exception: HttpException): String? {
    // string() reads the body stream, and any failure while reading is treated as having no
    // message.
    val body = runCatching {
        exception.response()?.errorBody()?.string()
    }.getOrNull()
    if (body.isNullOrBlank()) return null

    return runCatching {
        // Malformed JSON, a root that is not an object, or a message that is not a string all end
        // as null.
        val root = JsonParser.parseString(body)
        val message = root.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get("message")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.trim()
        // Messages longer than 300 characters are dropped; a 400-character text falls through to
        // the status-code text.
        message?.takeIf { it.isNotBlank() && it.length <= 300 }
    }.getOrNull()
}

private fun Throwable.findMeaningfulMessage(): String? {
    var current: Throwable? = this
    while (current != null) {
        // Stops at the first matching exception even when its message is null, blank or too long,
        // so deeper causes are never examined.
        if (current is IllegalStateException || current is IllegalArgumentException) {
            return current.message?.trim()?.takeIf { it.isNotBlank() && it.length <= 300 }
        }
        current = current.cause
    }
    return null
}
