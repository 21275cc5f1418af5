package app.asset.splash

/**
 * Suspends for timeoutMillis, then calls onTimeout. Cancelling during the delay skips the
 * callback.
 */
class TimeoutJob(
    private val timeoutMillis: Long,
    private val onTimeout: () -> Unit
) {

    suspend fun invokeSuspend() {
        kotlinx.coroutines.delay(timeoutMillis)
        onTimeout()
    }
}
