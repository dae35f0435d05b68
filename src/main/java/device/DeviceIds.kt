package device

import android.os.Build
import android.provider.Settings
import com.common.basetools.vpn.app.HawApplication

/**
 * Device and install ids for the reports: read from the device and from what HawApplication stores
 * under tba_distinct_id and tba_google_id.
 */
object DeviceIds {
    @JvmStatic
    val deviceId: String
        get() = Settings.Secure.getString(HawApplication.app.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    @JvmStatic
    val distinctId: String
        get() = HawApplication.kv.decodeString("tba_distinct_id", "").orEmpty()

    @JvmStatic
    val googleId: String
        get() = HawApplication.kv.decodeString("tba_google_id", "").orEmpty()

    @JvmStatic
    val advertisingId: String
        get() = googleId

    // The distinct id is made once per install, from the device id and the first install time.
    @JvmStatic
    val install_id: String
        get() = distinctId

    @Suppress("DEPRECATION")
    @JvmStatic
    val serial: String
        get() = Build.SERIAL.orEmpty()

    @JvmStatic
    fun getShamrock(): String = distinctId
}
