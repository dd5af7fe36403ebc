// Stand-in for the Google Cast framework's context (not the real SDK): there is never a cast
// device, so the state stays NO_DEVICES_AVAILABLE and there is no session. As the real one does,
// it takes its CastOptions from the OptionsProvider named by the manifest meta-data
// com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager

class CastContext private constructor(val castOptions: CastOptions) {

    val castState: Int
        get() = CastState.NO_DEVICES_AVAILABLE

    val sessionManager: SessionManager = SessionManager()

    // The state never changes, so no listener is kept or called.
    fun addCastStateListener(listener: CastStateListener) {}

    fun removeCastStateListener(listener: CastStateListener) {}

    companion object {
        private const val OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"

        @Volatile
        private var shared: CastContext? = null

        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): CastContext = shared ?: run {
            val appContext = context.applicationContext
            val metaData = appContext.packageManager
                .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
            val providerName = metaData?.getString(OPTIONS_PROVIDER_KEY)
                ?: throw IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key $OPTIONS_PROVIDER_KEY.")
            val provider = Class.forName(providerName).getDeclaredConstructor().newInstance() as OptionsProvider
            CastContext(provider.getCastOptions(appContext)).also { shared = it }
        }
    }
}
