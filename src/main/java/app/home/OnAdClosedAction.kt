package app.home

import com.common.basetools.vpn.ui.HawHomeActivity

/**
 * Callback passed along with the connect interstitial: clears the connecting
 * flag and updates the home screen.
 */
class OnAdClosedAction(
    private val activity: HawHomeActivity,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so the flag is already false while the screen updates.
        activity.connectingFlag = false
        activity.showConnectedState()
        HawHomeActivity.openResultIfResumed(activity)
    }
}
