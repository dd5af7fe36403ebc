/*
 * Process-wide setup that runs before any screen. Koin gets the application context and myModule,
 * Timber gets one tree chosen by build type, and the notification channel is registered.
 */
package fr.dalbetia.mukizblindtest

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import fr.dalbetia.mukizblindtest.di.myModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

/** The app's start: dependency injection, logging and the "default" notification channel. */
class BlindTestApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@BlindTestApplication)
            modules(myModule)
        }
        Timber.plant(if (BuildConfig.DEBUG) Timber.DebugTree() else BugFenderTree())
        // Channels exist only from API 26. Creating one whose id already exists only updates its
        // name, so doing it on every start adds no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }
}
