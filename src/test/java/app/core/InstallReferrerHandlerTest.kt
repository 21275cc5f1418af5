/*
 * Checks under Robolectric how InstallReferrerHandler deals with referrer strings. FakeClient
 * reports a successful connection at once and returns a fixed referrer. lookUp passes it to the
 * handler and returns the one analytics event that lookup logged, if any. The test checks three
 * cases: an organic referrer logs organic_kv and sets the organic flag, an empty one logs nothing
 * and leaves the flag as it was, and a paid one logs non_organic_kv and clears the flag.
 */
package app.core

import android.os.Bundle
import app.tracking.isOrganic
import app.tracking.setOrganic
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.solrarix.vs.bestfaster.SoarApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstallReferrerHandlerTest {
    /** A connected Play Store referrer service that answers with [referrer]. */
    private class FakeClient(private val referrer: String) : InstallReferrerClient() {
        var ended = false
        override fun isReady() = true
        /**
         * The listener is called synchronously, so the handler's whole reaction finishes before
         * startConnection returns.
         */
        override fun startConnection(listener: InstallReferrerStateListener) =
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK)
        override fun endConnection() { ended = true }
        override fun getInstallReferrer() = ReferrerDetails(Bundle().apply { putString("install_referrer", referrer) })
    }

    /** Looks the referrer up as the app does; the event it reported, if any. */
    private fun lookUp(referrer: String): FirebaseAnalytics.LoggedEvent? {
        val app = RuntimeEnvironment.getApplication() as SoarApplication
        val events = FirebaseAnalytics.getInstance(app).loggedEvents
        // Only events logged after this point count. singleOrNull gives null for no event and also
        // for more than one.
        val before = events.size
        val client = FakeClient(referrer)
        client.startConnection(InstallReferrerHandler(client, app))
        // The handler must close the connection once it is done.
        assertTrue(client.ended)
        return events.drop(before).singleOrNull()
    }

    @Test
    fun referrerSetsTheOrganicFlagAndReportsIt() {
        assertFalse(isOrganic())
        val organic = lookUp("utm_source=google-play&utm_medium=organic")!!
        assertEquals(listOf("organic_kv", "organic", "utm_source=google-play&utm_medium=organic"),
            listOf(organic.name, organic.params.getString("organic"), organic.params.getString("referrer")))
        assertTrue(isOrganic())
        // After the reset, the same parameters in the other order must set the flag again.
        setOrganic(false)
        assertEquals("organic_kv", lookUp("utm_medium=organic&utm_source=google-play")!!.name)
        assertTrue(isOrganic())
        // An empty referrer logs no event and does not clear the flag.
        assertNull(lookUp(""))
        assertTrue(isOrganic())
        assertEquals("non_organic_kv", lookUp("utm_source=ads&utm_medium=cpc")!!.name)
        assertFalse(isOrganic())
    }
}
