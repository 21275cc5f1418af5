package app.asset

import com.solrarix.vs.bestfaster.ui.MActivity
import java.io.File
import java.io.FileOutputStream

/**
 * 功能 复制assets文件到指定目录
 */
suspend fun copyAssets(mActivity: MActivity, mainFilesDir: String) {
    try {
        val extDir = File(mainFilesDir)
        val geoFiles = arrayOf("geosite.dat", "geoip.dat")
        val assetList = mActivity.assets.list("") ?: return
        // Only the two geo files are copied, and only when absent from extDir, so existing copies
        // are never overwritten. Any exception deletes the file being written and silently stops
        // the remaining copies.
        assetList
            .filter { assetName ->
                geoFiles.contains(assetName)
            }
            .map { assetName ->
                File(extDir, assetName)
            }.filterNot { localFile ->
                localFile.exists()
            }.forEach { localFile ->
                try {
                    mActivity.assets.open(localFile.name).use { input ->
                        FileOutputStream(localFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                } catch (e: Exception) {
                    localFile.delete()
                    throw e
                }
            }
    } catch (e: Exception) {
        // 复制失败时忽略
    }
}
