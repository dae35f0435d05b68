package util

import kotlinx.coroutines.delay

object ErrorUtil {
    /** Suspends the calling coroutine for the given time without blocking its thread. */
    suspend fun pause(millis: Long) {
        delay(millis)
    }
}
