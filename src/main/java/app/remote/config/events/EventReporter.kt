package app.remote.config.events

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's events to Firebase Analytics. firebaseAnalytics is set by SoarApplication.
 */
class EventReporter private constructor() {
    var firebaseAnalytics: FirebaseAnalytics? = null

    fun logEvent(name: String) {
        firebaseAnalytics?.logEvent(name, Bundle())
    }

    fun logEventWithParams(name: String, params: Map<String, Any?>) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value?.toString()) }
        firebaseAnalytics?.logEvent(name, bundle)
    }

    companion object {
        private val reporter by lazy { EventReporter() }

        @JvmStatic
        fun getInstance(): EventReporter = reporter
    }
}
