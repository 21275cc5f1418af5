/*
 * Runs one remote config refresh end to end. It waits for fetchAndActivate to finish, whether it
 * succeeds or fails, then hands over to RefreshRemoteConfigJob; with no remote config instance, it
 * goes straight to the job.
 */
package app.vpn.client.core.util

import app.remote.config.RefreshRemoteConfigJob
import app.remote.config.RemoteDataManager
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Marks a refresh as running, fetches and activates the remote values, then applies them; the
 * refresh clears the mark.
 */
suspend fun FetchRemoteConfigCoroutine() {
    RemoteDataManager.isRefreshing = true
    RemoteConfigFetcher.remoteConfig?.let { remote ->
        suspendCancellableCoroutine { cont ->
            remote.fetchAndActivate().addOnCompleteListener { cont.resume(Unit) }
        }
    }
    RefreshRemoteConfigJob.invokeSuspend()
}
