/*
 * Fills the progress bar one point per 30 ms for at most 5 seconds, then logs the session length
 * and stops the VPN.
 */
package app.home

import android.os.Bundle
import app.databinding.HomeActivityBinding
import com.common.basetools.vpn.app.AnalyticsTracker
import com.common.basetools.vpn.app.VpnController
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class DisconnectTask(private val activity: HawHomeActivity) {
    suspend fun run() {
        // withTimeoutOrNull waits for its launched child, so logging and stopping start only once
        // the bar reaches 100 or 5 s pass; from 0 that takes about 100 × 30 ms = 3 s.
        withTimeoutOrNull(5000L) {
            launch {
                while (true) {
                    val currentProgress = (activity.binding as HomeActivityBinding).progressBar
                    if (currentProgress.progress >= 100) break
                    currentProgress.progress++
                    activity.runOnUiThread(DisconnectProgressUpdate(0, activity))
                    delay(30L)
                }
            }
        }
        AnalyticsTracker.logEvent(
            Bundle().apply { putString("duration", (System.currentTimeMillis() - VpnController.connectedSince).toString()) },
            "haw_disLink"
        )
        VpnController.stopVpn()
    }
}
