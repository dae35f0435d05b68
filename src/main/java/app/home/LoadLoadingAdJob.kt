package app.home

import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.entity.HawAdPosition
import kotlin.jvm.internal.Ref

/** Waits for the loading-screen placement ads (only launched after the caches were cleared). */
class LoadLoadingAdJob(
    private val pendingCounter: Ref.IntRef,
) {
    suspend fun run() {
        AdManager.loadAds(HawAdPosition.LOADING)?.join()
        // When this job is not launched, RefreshAdsJob adds this slot's count itself instead.
        pendingCounter.element++
    }
}
