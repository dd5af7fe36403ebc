package com.linkedin.audiencenetwork.core.internal.auth

import android.os.Build
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkClient
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.data.LanSdkDevice
import com.linkedin.audiencenetwork.core.data.LanSdkPublisher
import com.linkedin.audiencenetwork.core.data.MobilePublisher
import kotlinx.serialization.json.Json

/**
 * Provides the LAN SDK client details.
 */
internal class LanSdkDataProviderImpl(
    @SdkProperty("CLIENT_APPLICATION_ID") private val clientAppId: String,
    @SdkProperty("CLIENT_VERSION") private val clientVersion: String,
    @SdkProperty("LAN_SDK_VERSION") private val lanSdkVersion: String,
    private val authenticationService: AuthenticationService
) : LanSdkDataProvider {

    /**
     * Get instance of [LanSdkClient].
     * @return The [LanSdkClient] representing client details.
     */
    override fun getLanSdkClient() = LanSdkClient(
        clientSessionId = authenticationService.getClientSessionUUID(),
        device = getLanSdkDevice(),
        publisher = getLanSdkPublisher()
    )

    /**
     * Get instance of [LanSdkClient] in JSON format.
     * @return The [LanSdkClient] representing client details in JSON format.
     */
    override fun getLanSdkClientInJSONFormat() = Json.encodeToString(LanSdkClient.serializer(), getLanSdkClient())

    /**
     * Get instance of [LanSdkDevice].
     *
     * @return The [LanSdkDevice] representing device details.
     */
    override fun getLanSdkDevice(): LanSdkDevice {
        // If the model or the brand equals Build.UNKNOWN, the device model is reported as "unknown".
        val deviceModelOS = Build.MODEL

        val deviceModelString = if (deviceModelOS != Build.UNKNOWN) {
            val deviceBrandOS = Build.BRAND
            if (deviceBrandOS != Build.UNKNOWN) {
                // We don't want to append the device brand to the beginning of some device names
                // that already start with device brand name.
                // In android Build.MODEL gives the device name and Build.BRAND gives the device
                // brand.
                // For Ex: If Build.BRAND = "Samsung" and
                // Build.MODEL is "SM-G986U1" -> we should return "Samsung SM-G986U1"
                if (!deviceModelOS.startsWith(deviceBrandOS, ignoreCase = true)) {
                    // Only the first character is title-cased. For example, brand "samsung" and
                    // model "SM-G986U1" give "Samsung SM-G986U1".
                    val deviceBrandOSCapitalized =
                        deviceBrandOS.replaceFirstChar { char ->
                            char.titlecase()
                        }
                    "$deviceBrandOSCapitalized $deviceModelOS"
                } else {
                    // The prefix check ignores case, so brand "motorola" with model "Motorola
                    // Edge" gives "Motorola Edge" and not "Motorola Motorola Edge".
                    deviceModelOS
                }
            } else {
                "unknown"
            }
        } else {
            "unknown"
        }

        // osVersion is the numeric API level as a string, such as "34", not the Android release
        // name.
        return LanSdkDevice(
            osVersion = Build.VERSION.SDK_INT.toString(),
            type = "ANDROID",
            osName = "Android OS",
            deviceModel = deviceModelString
        )
    }

    /**
     * Get instance of [LanSdkPublisher].
     *
     * @return The [LanSdkPublisher] representing publisher details.
     */
    override fun getLanSdkPublisher() = LanSdkPublisher(
        app = getMobilePublisher()
    )

    /**
     * Get instance of [MobilePublisher].
     *
     * @return The [MobilePublisher] representing application details.
     */
    override fun getMobilePublisher() = MobilePublisher(
        appVersion = clientVersion,
        sdkVersion = lanSdkVersion.split("-")[0],
        bundleId = clientAppId
    )
}
