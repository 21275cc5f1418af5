package app.asset

import android.view.View

/**
 * Default showAction of EasyDialog.Builder. It does nothing with the view.
 */
object DialogViewActionSimple : (View, EasyDialog) -> Unit {
    override fun invoke(view: View, simpleDialog: EasyDialog) {
    }
}
