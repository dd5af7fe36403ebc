// Stand-in for the Google Cast framework's options provider interface (not the real SDK): the app
// class named in the manifest that gives CastContext its options.
package com.google.android.gms.cast.framework

import android.content.Context

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions

    fun getAdditionalSessionProviders(context: Context): List<SessionProvider>?
}
