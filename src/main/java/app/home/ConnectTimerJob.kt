package app.home

import com.common.basetools.vpn.app.VpnController
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlin.jvm.internal.Ref
import util.ErrorUtil

/**
 * Ticks once per second while connected and pushes the elapsed session time to
 * the UI; stops when the VPN drops.
 */
class ConnectTimerJob(
    private val activity: HawHomeActivity,
) {
    suspend fun run() {
        val elapsedSeconds = Ref.LongRef()
        // Starts from the time already connected, and the integer division drops any partial
        // second.
        elapsedSeconds.element = (System.currentTimeMillis() - VpnController.connectedSince) / 1000
        while (VpnController.connected) {
            // The count rises before each display, so a session of 65 seconds first shows as 66.
            elapsedSeconds.element++
            activity.runOnUiThread(ElapsedTimeUpdate(elapsedSeconds, 0, activity))
            ErrorUtil.pause(1000)
        }
    }
}
