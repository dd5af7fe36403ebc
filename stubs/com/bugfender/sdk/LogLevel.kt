// Stand-in for Bugfender's log levels (remote logging SDK; not the real SDK).
package com.bugfender.sdk

enum class LogLevel { Debug, Trace, Info, Warning, Error, Fatal }
