/*
 * Checks that a manager from the factory passes onActivityResult to the callback registered for
 * that request code and returns that callback's answer, or false when no callback is registered
 * for the code.
 */
package com.facebook

import com.facebook.internal.CallbackManagerImpl
import org.junit.Assert.*
import org.junit.Test

class CallbackManagerTest {
    @Test
    fun factoryManagerHandsResultsToTheCallbackOfTheirRequestCode() {
        val manager = CallbackManager.Factory.create()
        (manager as CallbackManagerImpl).registerCallback(64206) { resultCode, _ -> resultCode == -1 }
        assertEquals(listOf(true, false, false),
            listOf(64206 to -1, 64206 to 0, 1 to -1).map { (code, result) -> manager.onActivityResult(code, result, null) })
    }
}
