package app.asset

import android.view.View

/**
 * Default dismissAction of EasyDialog.Builder. It performs no work.
 */
object DialogViewActionSimpleCopy : (View, EasyDialog) -> Unit {
    override fun invoke(view: View, simpleDialog: EasyDialog) {
    }
}
