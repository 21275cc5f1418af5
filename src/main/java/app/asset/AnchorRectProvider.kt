/*
 * Computes the dialog view named by rectViewId's bounds within the window when called. If that
 * view is not in the layout, it returns an empty Rect.
 */
package app.asset

import android.graphics.Rect
import android.view.View

class AnchorRectProvider(val dialog: EasyDialog): Function0<Rect> {
    override fun invoke(): Rect {
        val anchorView = dialog.findViewById<View>(dialog.builder.rectViewId)
        anchorView?.apply {
            val location = intArrayOf(0, 0)
            getLocationInWindow(location)
            return Rect(location[0], location[1], location[0] + width, location[1] + height)
        }
       return Rect(0, 0, 0, 0)
    }
}
