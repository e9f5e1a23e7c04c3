/*
 * Debounces search input: each submit cancels the pending job, and only if no newer value arrives
 * within the delay is the trimmed text passed to the callback.
 */
package com.daltalix.nativeapp.data.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchDebouncer(
    private val scope: CoroutineScope,
    private val delayMillis: Long = 400L
) {
    private var job: Job? = null

    fun submit(value: String, onDebounced: (String) -> Unit) {
        job?.cancel()
        job = scope.launch {
            delay(delayMillis)
            onDebounced(value.trim())
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }
}
