package app.remote.config

import java.text.SimpleDateFormat
import java.util.Locale

object LaunchTimeHelper {
    /** The format of the stored first-launch time. */
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
}
