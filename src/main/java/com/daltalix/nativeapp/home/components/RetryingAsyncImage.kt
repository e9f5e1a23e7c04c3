/*
 * Shows a remote image through Coil, retrying failed loads with growing delays before it falls
 * back to a broken-image icon. The incoming URL is normalized by toPublicImageUrl, and
 * withReloadToken appends each retry number so that every attempt requests a distinct URL. Compose
 * state keyed on the normalized URL holds the current attempt, the last failed attempt and the
 * loading and final-error flags. The AsyncImage callbacks write that state, and a LaunchedEffect
 * reacts to each failure by scheduling the next attempt.
 */
package com.daltalix.nativeapp.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import java.net.URI
import kotlinx.coroutines.delay

/**
 * Counts retries after the first load, so attempts 0 to 4 give five loads in all before the final
 * error is shown.
 */
private const val MaxImageReloadAttempts = 4

/**
 * All state is remembered per normalized URL, so a new URL resets the counters to a fresh first
 * load; showStatus set to false hides both the spinner and the error icon.
 */
@Composable
fun RetryingAsyncImage(
    imageUrl: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    showStatus: Boolean = true
) {
    val context = LocalContext.current
    val publicUrl = remember(imageUrl) { imageUrl.toPublicImageUrl() }
    var reloadAttempt by remember(publicUrl) { mutableIntStateOf(0) }
    // A value of -1 means no failure is pending; any other value is the attempt that failed, and a
    // change in it is what starts the retry effect.
    var failedAttempt by remember(publicUrl) { mutableIntStateOf(-1) }
    var isLoading by remember(publicUrl) { mutableStateOf(true) }
    var hasFinalError by remember(publicUrl) { mutableStateOf(false) }

    val request = remember(publicUrl, reloadAttempt) {
        // Only the first load may read from the caches. Retries skip cached entries but still
        // store a successful result; every attempt may fetch from the network.
        val cachePolicy = if (reloadAttempt == 0) CachePolicy.ENABLED else CachePolicy.WRITE_ONLY
        ImageRequest.Builder(context)
            .data(publicUrl.withReloadToken(reloadAttempt))
            .setParameter("daltalix_reload_attempt", reloadAttempt, null)
            .memoryCachePolicy(cachePolicy)
            .diskCachePolicy(cachePolicy)
            .networkCachePolicy(CachePolicy.ENABLED)
            .crossfade(180)
            .build()
    }

    LaunchedEffect(failedAttempt) {
        if (failedAttempt < 0) return@LaunchedEffect
        // Example: the fifth load (reloadAttempt 4) fails, failedAttempt becomes 4, and the error
        // flag is set instead of waiting for another retry.
        if (reloadAttempt >= MaxImageReloadAttempts) {
            hasFinalError = true
            return@LaunchedEffect
        }
        // Exponential backoff: 1s, 2s, 4s, capped at 8s
        delay((1_000L shl reloadAttempt.coerceAtMost(3)))
        // Checks that no newer outcome arrived during the wait; a success sets failedAttempt to
        // -1, which also restarts this effect and cancels any pending delay.
        if (failedAttempt == reloadAttempt) {
            hasFinalError = false
            isLoading = true
            reloadAttempt += 1
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Between a failure and the next retry, isLoading and hasFinalError are both false, so no
        // status overlay shows during the backoff wait.
        AsyncImage(
            model = request,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            onLoading = {
                isLoading = true
                hasFinalError = false
            },
            onSuccess = {
                failedAttempt = -1
                isLoading = false
                hasFinalError = false
            },
            onError = {
                isLoading = false
                failedAttempt = reloadAttempt
            },
            contentScale = scale
        )
        // Loading is checked first, so the spinner takes precedence if both flags are ever true.
        when {
            showStatus && isLoading -> CircularProgressIndicator(
                modifier = Modifier.size(30.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.5.dp
            )
            showStatus && hasFinalError -> Icon(
                imageVector = Icons.Outlined.BrokenImage,
                contentDescription = "Afbeelding kon niet worden geladen",
                modifier = Modifier.size(36.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

private fun String.withReloadToken(attempt: Int): String {
    // Attempt 0 keeps the URL unchanged. With attempt 2, "a.png" becomes "a.png?daltalix_reload=2"
    // and "a.png?x=1" becomes "a.png?x=1&daltalix_reload=2".
    if (attempt <= 0 || isBlank()) return this
    val separator = if (contains('?')) '&' else '?'
    return "$this${separator}daltalix_reload=$attempt"
}

private fun String.toPublicImageUrl(): String {
    // Backslashes become forward slashes so that Windows-style paths parse as URI paths.
    val cleaned = trim().replace('\\', '/')
    if (cleaned.isBlank()) return cleaned
    // Local development URLs are reduced to their path and rebased onto the public host
    val pathFromLocalUrl = runCatching {
        val uri = URI(cleaned)
        // A relative path has no host, and the null-safe equals then returns false, so the input
        // is kept; input that URI rejects also falls back to the cleaned string through
        // runCatching.
        if (uri.host.equals("localhost", ignoreCase = true) || uri.host == "127.0.0.1") uri.path else null
    }.getOrNull()
    val normalized = pathFromLocalUrl ?: cleaned
    return if (normalized.startsWith("https://", ignoreCase = true) || normalized.startsWith("http://", ignoreCase = true)) {
        normalized
    } else {
        "https://images.example/${normalized.removePrefix("/").removePrefix("zaakje/")}"
    }
}
