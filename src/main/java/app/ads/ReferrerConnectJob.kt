package app.ads

import android.os.Build
import android.webkit.WebSettings
import com.android.installreferrer.api.InstallReferrerClient
import com.common.basetools.vpn.app.AnalyticsTracker
import com.common.basetools.vpn.app.HawApplication
import com.common.basetools.vpn.app.ReferrerHelper
import com.common.basetools.vpn.app.ReportUtils
import com.common.basetools.vpn.entity.HawTbaPosition
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 連接 InstallReferrer，等待安裝來源回傳後上傳 TBA 數據。
 */
internal suspend fun ReferrerConnectJob() {
    // 嘗試連接 InstallReferrer 最多 15 秒
    val finished = withTimeoutOrNull(15000) {
        val connected = suspendCancellableCoroutine<Boolean> { continuation ->
            ReferrerHelper.referrerClient = InstallReferrerClient.newBuilder(HawApplication.app).build()
            try {
                ReferrerHelper.referrerClient.startConnection(
                    InstallReferrerCallback(continuation)
                )
            } catch (e: Exception) {
                ReferrerHelper.referrerClient.endConnection()
                continuation.resume(false) { }
            }
        }

        if (connected) {
            // 標記已取得安裝來源
            HawApplication.kv.putBoolean("refer_end", true)
            val referrer = ReferrerHelper.referrerClient.installReferrer.installReferrer

            // 將安裝來源茳訊上傳到 TBA 服務器
            val installReferrer = ReferrerHelper.referrerClient.installReferrer
            val uploadData = ReportUtils.buildDeviceInfo(System.currentTimeMillis()).apply {
                addProperty("headwall", "jukes")
                addProperty("ruckus", "build/${Build.ID}")
                addProperty("bawdy", installReferrer.installReferrer)
                addProperty("mammal", installReferrer.installVersion)
                val ua = WebSettings.getDefaultUserAgent(HawApplication.app)
                addProperty("hurtle", ua)

                val limitInfo = HawApplication.kv.getString("google_limit_info", "")!!
                addProperty("imp", limitInfo)

                // 時間戳
                addProperty("malaysia", installReferrer.referrerClickTimestampSeconds)
                addProperty("govern", installReferrer.installBeginTimestampSeconds)
                addProperty("whimsy", installReferrer.referrerClickTimestampServerSeconds)
                addProperty("eligible", installReferrer.installBeginTimestampServerSeconds)

                // 安裝/更新時間
                val pkgInfo = HawApplication.app.packageManager
                    .getPackageInfo("com.hawold.ufo.pinkvpn", 0)
                addProperty("schnapps", pkgInfo.firstInstallTime)
                addProperty("demit", pkgInfo.lastUpdateTime)
            }
            HawTbaPosition.INSTALL.uploadData(uploadData, true)

            // 識別廣告渠道，記錄用戶屬性
            val channel = when {
                referrer.contains("gclid") ||
                    referrer.contains("not%20set") ||
                    referrer.contains("youtubeads") -> {
                    ReferrerHelper.setReferrerUserMode(true); "a"
                }
                referrer.contains("adjust") -> {
                    ReferrerHelper.setReferrerUserMode(true); "g"
                }
                referrer.contains("fb4a") -> {
                    ReferrerHelper.setReferrerUserMode(true); "b"
                }
                referrer.contains("not set") -> {
                    ReferrerHelper.setReferrerUserMode(true); "h"
                }
                referrer.contains("bytedance") -> {
                    ReferrerHelper.setReferrerUserMode(false); "c"
                }
                referrer.contains("organic") -> {
                    ReferrerHelper.setReferrerUserMode(false); "d"
                }
                referrer.isNotEmpty() -> {
                    ReferrerHelper.setReferrerUserMode(false); "e"
                }
                else -> {
                    ReferrerHelper.setReferrerUserMode(false); "f"
                }
            }
            AnalyticsTracker.logUserProperty("haw_place", channel)
            ReferrerHelper.referrerClient.endConnection()
        }
    }
    if (finished != null) return
    // 逾時則重試
    delay(5000)
    var retryCount = ReferrerHelper.referrerCode
    if (retryCount <= 3) {
        ReferrerHelper.referrerCode = retryCount + 1
        GlobalScope.launch {
            ReferrerConnectJob()
        }
    } else {
        ReferrerHelper.referrerClient.endConnection() // 放棄
    }
}
