/*
 * Takes a config link from outside, either as the url query parameter of a VIEW intent or as plain
 * text shared with SEND. It shows the link, then passes it to ConfigMigrator.importConfigs.
 * Whatever the result, it then opens the main screen and closes itself.
 */
package com.solrarix.vs.bestfaster.ui

import android.content.Intent
import android.os.Bundle
import app.common.data.ImportException
import app.util.DataUtil
import app.ui.binding.LogcatBinding
import app.remote.config.ConfigMigrator
import com.solrarix.vs.bestfaster.R

class UrlSchemeActivity : BaseActivity() {

    lateinit var binding: LogcatBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LogcatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        try {
            // Any other action, a missing query parameter or a share that is not plain text gives
            // an empty string, and the import is still called with it.
            val url: String = when (intent?.action) {
                Intent.ACTION_VIEW -> {
                    intent.data?.getQueryParameter("url") ?: ""
                }
                Intent.ACTION_SEND -> {
                    if ("text/plain" == intent!!.type) {
                        intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
                    } else {
                        ""
                    }
                }
                else -> {
                    ""
                }
            }
            DataUtil.showMessage(this@UrlSchemeActivity, url)
            val ret = ConfigMigrator.importConfigs(url, "", false)
            // Only a return value above zero gets the success toast, so zero is reported as
            // failure.
            if (ret > 0) {
                DataUtil.showToast(this@UrlSchemeActivity, R.string.toast_success)
            } else {
                DataUtil.showToast(this@UrlSchemeActivity, R.string.toast_failure)
            }
            MActivity.start(this@UrlSchemeActivity, "UrlSchemeActivity")
            finish()
        } catch (e: ImportException) {
            e.printStackTrace();
        }
    }
}
