package app.ads

import app.ads.ActivityTracker.activities
import com.common.basetools.vpn.app.VpnController
import com.common.basetools.vpn.ui.HawResultActivity
import kotlinx.coroutines.delay

/**
 * 等待 600 秒（10 分鐘）後，關閉結果頁面並停止 VPN。
 */
internal suspend fun ServerTimeoutJob() {
    delay(600000) // 10分鐘超時
    // 找到並關閉結果頁面
    for (activity in activities) {
        if (activity is HawResultActivity) {
            activity.finish()
            break
        }
    }
    // 停止 VPN
    VpnController.stopVpn()
}
