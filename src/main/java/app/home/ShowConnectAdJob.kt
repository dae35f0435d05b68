/*
 * Runs the ad refresh and every coroutine it launches within an 11 second limit, then shows the
 * interstitial whatever the outcome.
 */
package app.home

import app.databinding.HomeActivityBinding
import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.entity.HawAdPosition
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs the ad loading under an 11 second limit, then shows the interstitial
 * connect ad.
 */
class ShowConnectAdJob(
    private val activity: HawHomeActivity,
    private val durationMs: Long,
) {
    suspend fun run() {
        // Returns only once every coroutine launched in this block finishes; on timeout they are
        // cancelled, and the show still follows.
        withTimeoutOrNull(11000) {
            RefreshAdsJob(this, activity, durationMs).run()
        }
        HawAdPosition.INTERS.setShow("home_connect")
        AdManager.showAd(
            HawAdPosition.INTERS,
            activity,
            (activity.binding as HomeActivityBinding).adContainer,
            OnAdClosedAction(activity),
        )
    }
}
