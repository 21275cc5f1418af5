/*
 * Stateless helpers used by screens and services: base64 round trips, clipboard reads and writes,
 * URL checks, view intents and a stop request sent through ServiceMessenger. Decoding and
 * clipboard reads fall back to an empty string instead of throwing, so callers only need to test
 * the result for emptiness.
 */
package app.vpn.client.core.util

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import java.net.MalformedURLException
import java.net.URL
import java.util.Base64

object ConfigHelper {

    /**
     * Base64 text to UTF-8, taking the URL-safe alphabet, missing padding and line breaks; "" when the text
     * is not base64.
     */
    fun decode(text: String?): String {
        if (text.isNullOrBlank()) return ""
        val clean = text.filterNot { it.isWhitespace() }
            .replace('-', '+').replace('_', '/').trimEnd('=')
        return try {
            // Any '=' padding was stripped above and is rebuilt here. After cleaning, 3 chars get
            // one '=', 2 get two and 0 get none. A single char gets three, which the decoder
            // rejects, so the catch returns "".
            val padded = clean + "=".repeat((4 - clean.length % 4) % 4)
            String(Base64.getDecoder().decode(padded), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    /**
     * Uses the standard alphabet with padding and no line breaks, so decode(encode(s)) gives s
     * back.
     */
    fun encode(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))

    /** The primary clip's text, "" when there is none. */
    fun getClipboard(context: Context): String {
        return try {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = cm.primaryClip
            // Only the first item is read; coerceToText turns a non-text item, such as a URI, into
            // text.
            if (clip == null || clip.itemCount == 0) "" else clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun setClipboard(context: Context, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    fun getEditable(text: String): Editable = Editable.Factory.getInstance().newEditable(text)

    /** An http or https URL with a host. */
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return try {
            val u = URL(url)
            (u.protocol == "http" || u.protocol == "https") && !u.host.isNullOrEmpty()
        } catch (e: MalformedURLException) {
            false
        }
    }

    fun openUri(context: Context, uri: String) {
        try {
            // NEW_TASK lets a non-activity context, such as a service, start the activity. With no
            // app to handle the URI, the error is only logged.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /** Asks the service to stop (message 4). */
    fun stopVpn(context: Context) {
        ServiceMessenger.sendMessage(context, 4, "")
    }
}
