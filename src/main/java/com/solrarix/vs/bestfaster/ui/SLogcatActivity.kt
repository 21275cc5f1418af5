/*
 * Reads the log on an IO coroutine in lifecycleScope and shows it on the main thread; destroying
 * the screen cancels the work.
 */
package com.solrarix.vs.bestfaster.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui.binding.LogcatBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows what the device's `logcat -d` prints, scrolled to its end; the progress bar shows while it runs.
 */
class SLogcatActivity : BaseActivity() {
    private lateinit var binding: LogcatBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LogcatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            val text = try {
                // -d dumps the current buffer and exits, so readText reaches the end. If the
                // process fails, the exception text is shown instead.
                Runtime.getRuntime().exec(arrayOf("logcat", "-d")).inputStream.bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                e.toString()
            }
            withContext(Dispatchers.Main) {
                binding.logText.text = text
                binding.progressBar.visibility = View.GONE
                // Posting waits for layout, so height is measured for the new text before the
                // scroll runs.
                binding.logScrollView.post { binding.logScrollView.scrollTo(0, binding.logText.height) }
            }
        }
    }
}
