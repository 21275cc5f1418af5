/*
 * Logs one message, suspends for two seconds without blocking the thread, and then ends the whole
 * process with status 0.
 */
package app.asset

import android.util.Log
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

/**
 * 功能: 延时后退出进程
 */
suspend fun killProcess() {
    Log.i("system_bin", "dalvik.system.VMStack killProcessQuiet")

    delay(2000)
    exitProcess(0)
}
