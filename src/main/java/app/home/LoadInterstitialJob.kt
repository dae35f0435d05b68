package app.home

import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.entity.HawAdPosition
import kotlin.jvm.internal.Ref

/** Waits for the interstitial placement ads, then bumps the counter. */
class LoadInterstitialJob(
    private val pendingCounter: Ref.IntRef,
) {
    suspend fun run() {
        AdManager.loadAds(HawAdPosition.INTERS)?.join()
        // Counted even when loadAds returns null, so the total still reaches four.
        pendingCounter.element++
    }
}
