package app.home

import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.entity.HawAdPosition
import kotlin.jvm.internal.Ref

/** Waits for the home-screen placement ads, then bumps the counter. */
class LoadHomeAdJob(
    private val pendingCounter: Ref.IntRef,
) {
    suspend fun run() {
        AdManager.loadAds(HawAdPosition.HOME)?.join()
        // Counted even when loadAds returns null, so the total still reaches four.
        pendingCounter.element++
    }
}
