package app.home

import com.common.basetools.vpn.ui.HawHomeActivity

/** Runs after the disconnect interstitial: the disconnected state, then the result screen. */
class HomeInterstitialCallback(
    private val activity: HawHomeActivity,
) : () -> Unit {
    override fun invoke() {
        activity.showDisconnectedState()
        HawHomeActivity.openResultIfResumed(activity)
    }
}
