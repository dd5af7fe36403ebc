/*
 * Forwards Timber log calls to Bugfender, translating Android log priorities into Bugfender levels
 * and dropping debug messages. It also attaches the calling code's class, method, file and line,
 * found by walking a freshly captured stack trace past Timber's own frames.
 */
package fr.dalbetia.mukizblindtest;

import android.util.Log;

import com.bugfender.sdk.Bugfender;
import com.bugfender.sdk.LogLevel;

import timber.log.Timber;

public class BugFenderTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Any priority not matched below keeps this Debug level.
        LogLevel level = LogLevel.Debug;
        switch (priority) {
            case Log.VERBOSE: level = LogLevel.Trace; break;
            // Debug messages are not forwarded to Bugfender
            case Log.DEBUG: return;
            case Log.INFO: level = LogLevel.Info; break;
            case Log.WARN: level = LogLevel.Warning; break;
            case Log.ERROR: level = LogLevel.Error; break;
            case Log.ASSERT: level = LogLevel.Fatal; break;
        }

        String methodName = "";
        String fileName = "";
        // These defaults are sent when no caller frame is found.
        int lineNumber = -1;


        // The new Exception is never thrown; it only records the current call stack.
        StackTraceElement caller = findCaller(new Exception());
        if (caller != null) {
            lineNumber = caller.getLineNumber();
            methodName = caller.getClassName() + '.' + caller.getMethodName();
            fileName = caller.getFileName();
        }

        Bugfender.log(lineNumber, methodName, fileName, level, tag, message);
    }

    // Returns the first stack frame outside of Timber, skipping this class's own frames
    private static StackTraceElement findCaller(Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();

        // Starting at 2 skips frame 0 (findCaller) and frame 1 (log).
        for(int index = 2; index < stackTrace.length; ++index) {
            StackTraceElement element = stackTrace[index];
            String className = element.getClassName();
            if (!className.startsWith("timber.log.")) {
                return element;
            }
        }

        // Reached when every later frame belongs to a "timber.log." class.
        return null;
    }
}
