// Stand-in for the Google Cast framework's session provider (not the real SDK): the type an
// OptionsProvider's additional providers are listed as; the app adds none.
package com.google.android.gms.cast.framework

abstract class SessionProvider
