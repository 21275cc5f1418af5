package com.solrarix.vs.bestfaster.ui

import android.content.Context
import android.os.Bundle
import app.ui.binding.SubSettingBinding
import java.io.File

class SUserAssetActivity : BaseActivity() {
    lateinit var binding: SubSettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    fun downloadGeo(name: String, timeoutMs: Int, index: Int): Boolean = false

    companion object {
        /** The user-asset folder: the core's geo files live here. */
        fun assetPath(context: Context): String =
            File(context.filesDir, "assets").apply { mkdirs() }.absolutePath
    }
}
