/*
 * Shows the files in the app's private asset folder, each with its size and date, and fetches the
 * geo data files into that folder. The files property lists the folder again on every read, sorted
 * by name, so the row count and the rows always match the disk. A delete shows up as soon as
 * notifyDataSetChanged runs. The download menu item starts one IO coroutine for each name in
 * GEO_FILES. downloadGeo fetches one named file from the configured base URL, writes it into the
 * folder and reports failure as false instead of throwing.
 */
package com.solrarix.vs.bestfaster.ui

import android.content.Context
import android.os.Bundle
import android.text.format.Formatter
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.asset.DownloadGeoFilesJob
import app.ui.binding.ItemRecyclerUserAssetBinding
import app.ui.binding.SubSettingBinding
import com.solrarix.vs.bestfaster.R
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.net.URL
import java.text.DateFormat
import java.util.Date

/**
 * The files of the user-asset folder with size and date, a remove button each; the menu downloads
 * the geo files from the URL setting pref_geo_files_url (MMKV "SETTING") into the folder.
 */
class SUserAssetActivity : BaseActivity() {
    lateinit var binding: SubSettingBinding
    /**
     * A missing or unreadable folder makes listFiles return null, which becomes an empty list.
     * getItemCount and onBindViewHolder each do their own listing, using the same name order.
     */
    private val files get() = File(assetPath(this)).listFiles()?.sortedBy { it.name } ?: listOf()

    class Holder(val binding: ItemRecyclerUserAssetBinding) : RecyclerView.ViewHolder(binding.root)

    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemRecyclerUserAssetBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            holder.binding.tvAssetName.text = file.name
            // The size is shown in the platform's readable units, then two spaces, then the
            // last-modified date and time in the default locale.
            holder.binding.tvAssetProperties.text = Formatter.formatFileSize(this@SUserAssetActivity, file.length()) +
                    "  " + DateFormat.getDateTimeInstance().format(Date(file.lastModified()))
            holder.binding.layoutRemove.setOnClickListener {
                file.delete()
                // The redraw lists the folder again, so a row goes away only if the file is really
                // gone.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_asset, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.download_file) return super.onOptionsItemSelected(item)
        // Each name goes out with its index. Both downloads run at the same time on the IO
        // dispatcher, and lifecycleScope cancels them when the activity is destroyed.
        GEO_FILES.forEachIndexed { i, name ->
            lifecycleScope.launch(Dispatchers.IO) {
                DownloadGeoFilesJob(this@SUserAssetActivity, name, i).invokeSuspend(this)
            }
        }
        return true
    }

    /** Fetches <URL setting>/name into the folder; false (the file kept as it was) when the fetch fails. */
    fun downloadGeo(name: String, timeoutMs: Int, index: Int): Boolean = try {
        // The base comes from the multi-process MMKV store "SETTING", with GEO_URL used when
        // pref_geo_files_url is unset. The name is added after a slash, e.g. base + "/geoip.dat".
        val base = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE).decodeString("pref_geo_files_url", GEO_URL)
        val conn = URL("$base/$name").openConnection()
        conn.connectTimeout = timeoutMs
        conn.readTimeout = timeoutMs
        // The whole body is read into memory before anything is written, so a failed or timed-out
        // read leaves the old file untouched.
        val bytes = conn.getInputStream().use { it.readBytes() }
        File(assetPath(this), name).writeBytes(bytes)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    companion object {
        val GEO_FILES = arrayOf("geosite.dat", "geoip.dat")
        const val GEO_URL = "https://github.com/Loyalsoldier/v2ray-rules-dat/releases/latest/download"

        /** The user-asset folder: the core's geo files live here. */
        fun assetPath(context: Context): String =
            File(context.filesDir, "assets").apply { mkdirs() }.absolutePath
    }
}
