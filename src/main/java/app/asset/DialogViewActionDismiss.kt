/*
 * An empty (View, EasyDialog) callback that does nothing; the Builder uses it as its default
 * dismissAction.
 */
package app.asset

import android.view.View

object DialogViewActionDismiss : (View, EasyDialog) -> Unit {
    override fun invoke(view: View, easyDialog: EasyDialog) {
    }
}
