/*
 * Builds a radio group in code, with one button per entry of MODES, and stores the chosen text
 * under pref_mode in the multi-process MMKV store "SETTING". A click writes at once; there is no
 * save step.
 */
package com.solrarix.vs.bestfaster.ui

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.tencent.mmkv.MMKV

/**
 * The mode MActivity reads: pref_mode in MMKV "SETTING", "VPN" (unset counts as VPN) or proxy only.
 * While the VPN runs (extra isRunning) the mode in force is shown and cannot be changed.
 */
class SettingsActivity : BaseActivity() {
    private val settings by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If pref_mode is unset, the first entry, "VPN", is checked.
        val mode = settings.decodeString("pref_mode") ?: MODES[0]
        val group = RadioGroup(this)
        for (m in MODES) {
            group.addView(RadioButton(this).apply {
                // RadioGroup needs a distinct id on each button to keep only one of them checked.
                id = View.generateViewId()
                text = m
                isChecked = m == mode
                // When the intent says the service is running, every button is disabled, so the
                // stored mode cannot be changed from this screen.
                isEnabled = !intent.getBooleanExtra("isRunning", false)
                setOnClickListener { settings.encode("pref_mode", m) }
            })
        }
        setContentView(group)
    }

    companion object {
        val MODES = arrayOf("VPN", "Proxy only")
    }
}
