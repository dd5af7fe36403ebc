/*
 * Answers whether the app holds an Android permission by asking the application context through
 * checkSelfPermission, after a few SDK-version gates. A true or false result comes either from
 * that check or from an early rejection of the input; a null result means the permission was not
 * checked on the running SDK level.
 */
package com.linkedin.audiencenetwork.core.internal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler

internal class CapabilitiesHelperImpl(
    private val appContext: Context,
    private val exceptionHandler: LiUncaughtExceptionHandler
) : CapabilitiesHelper {
    override fun isPermissionGranted(permission: String): Boolean? = when {
        // Rejects malformed input without a system call: "" or "CAMERA" yields false, while
        // "android.permission.CAMERA" falls through to the later branches.
        permission.isEmpty() || !permission.contains(
            "permission"
        ) -> false
        // Below Android S the nearby-devices group is answered by checking the fine location
        // permission instead.
        isNearbyDevicesPermission(permission) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permission.isGrantedSpecial(minSdkIntForPermission = Build.VERSION_CODES.S)
            } else {
                Manifest.permission.ACCESS_FINE_LOCATION.isGrantedRegular()
            }
        }
        isAccessBackgroundLocationPermission(permission) ||
            isActivityRecognitionPermission(permission) -> {
            // Both of these permissions return null below Q rather than a checked answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permission.isGrantedSpecial(minSdkIntForPermission = Build.VERSION_CODES.Q)
            } else {
                null
            }
        }
        else ->
            permission.isGrantedRegular()
    }

    private fun isNearbyDevicesPermission(permission: String): Boolean {
        return permission == Manifest.permission_group.NEARBY_DEVICES
    }

    private fun isAccessBackgroundLocationPermission(permission: String): Boolean {
        return permission == Manifest.permission.ACCESS_BACKGROUND_LOCATION
    }

    private fun isActivityRecognitionPermission(permission: String): Boolean {
        return permission == Manifest.permission.ACTIVITY_RECOGNITION
    }

    private fun String.isGrantedRegular(): Boolean {
        return appContext.checkSelfPermission(this) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks the permission only when the running SDK is at least minSdkIntForPermission;
     * otherwise it reports a non-fatal error, which may throw in debug mode, and returns null.
     */
    private fun String.isGrantedSpecial(minSdkIntForPermission: Int): Boolean? {
        return if (Build.VERSION.SDK_INT >= minSdkIntForPermission) {
            appContext.checkSelfPermission(this) == PackageManager.PERMISSION_GRANTED
        } else {
            exceptionHandler.reportNonFatalAndThrowInDebug(
                classTag = "CapabilitiesHelperImpl",
                msg = { "'$this.isGrantedSpecial()' method should not be called on SDKs lower than $minSdkIntForPermission" }
            )
            null
        }
    }
}
