// Stand-in for Bugfender, a remote logging service (not the real SDK): nothing is sent anywhere.
// Each line goes to android.util.Log and is kept in Bugfender.loggedLines for tests. The device
// has no dashboard page, so getDeviceUrl() is null.
package com.bugfender.sdk

import android.util.Log
import java.net.URL
import java.util.Collections

object Bugfender {

    @JvmStatic
    val loggedLines: MutableList<String> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun log(lineNumber: Int, method: String, file: String?, level: LogLevel, tag: String?, message: String) {
        val line = "${level.name} $file:$lineNumber $method ${tag ?: ""}: $message"
        loggedLines.add(line)
        val priority = when (level) {
            LogLevel.Trace -> Log.VERBOSE
            LogLevel.Debug -> Log.DEBUG
            LogLevel.Info -> Log.INFO
            LogLevel.Warning -> Log.WARN
            LogLevel.Error -> Log.ERROR
            LogLevel.Fatal -> Log.ASSERT
        }
        Log.println(priority, "Bugfender", line)
    }

    @JvmStatic
    fun getDeviceUrl(): URL? = null
}
