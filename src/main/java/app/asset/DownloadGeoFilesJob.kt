/*
 * Asks the activity to download the named geo file, passing 60000 and the row index, then shows a
 * success or failure toast on the main thread and, on success, refreshes the asset list.
 */
package app.asset

import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.ui.SUserAssetActivity
import app.util.DataUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadGeoFilesJob(
    private val activity: SUserAssetActivity,
    private val fileName: String,
    private val index: Int
) {

    suspend fun invokeSuspend(scope: CoroutineScope) {
        val result = activity.downloadGeo(fileName, 60000, index)
        // The download runs on the caller's dispatcher, while toasts and adapter updates are
        // launched on Main because views must be touched on the UI thread.
        scope.launch(Dispatchers.Main) {
            if (result) {
                DataUtil.showMessage(activity, activity.getString(R.string.toast_success) + " " + fileName)
                activity.binding.recyclerView.adapter?.notifyDataSetChanged()
            } else {
                DataUtil.showMessage(activity, activity.getString(R.string.toast_failure) + " " + fileName)
            }
        }
    }
}
