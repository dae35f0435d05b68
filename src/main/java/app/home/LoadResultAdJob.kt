package app.home

import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.entity.HawAdPosition
import kotlin.jvm.internal.Ref

/** Waits for the result-screen placement ads, then bumps the counter. */
class LoadResultAdJob(
    private val pendingCounter: Ref.IntRef,
) {
    suspend fun run() {
        AdManager.loadAds(HawAdPosition.RESULT)?.join()
        // Counted even when loadAds returns null, so the total still reaches four.
        pendingCounter.element++
    }
}
