/*
 * An empty (View, EasyDialog) callback that does nothing; the Builder uses it as its default
 * clickAction.
 */
package app.asset

import android.view.View

object DialogViewActionNoop : (View, EasyDialog) -> Unit {
    override fun invoke(view: View, easyDialog: EasyDialog) {
    }
}
