/*
 * Picks, by a remote percentage, whether to empty all four placement caches, then launches the
 * progress animation and the placement loads as coroutines in the given scope without waiting for
 * them. They all share one counter that ends at 4, which the animation reads to speed up.
 */
package app.home

import android.util.Log
import com.common.basetools.vpn.entity.HawAdPosition
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.util.Random

/**
 * Decides whether to clear the cached ad pool, then launches the placement
 * loads and the progress animation in parallel coroutines.
 */
class RefreshAdsJob(
    private val scope: CoroutineScope,
    private val activity: HawHomeActivity,
    private val durationMs: Long,
) {
    suspend fun run() {
        // Reads the Long remote config value, falling back to the default configs.
        var refreshPercent: Long
        refreshPercent = FirebaseRemoteConfig.getInstance().getLong("haw_ads_refresh")
        // A value of 0 is treated as 100, so the caches are always cleared.
        if (refreshPercent == 0L) {
            refreshPercent = 100
        }
        Log.e(
            "msg",
            "ad refresh value $refreshPercent",
        )
        // nextInt(100) yields 0 to 99; with 30, draws 0 through 30 pass.
        val shouldRefresh = Random().nextInt(100) <= refreshPercent
        val pendingCounter = Ref.IntRef()
        if (shouldRefresh) {
            HawAdPosition.LOADING.adCaches.clear()
            HawAdPosition.HOME.adCaches.clear()
            HawAdPosition.RESULT.adCaches.clear()
            HawAdPosition.INTERS.adCaches.clear()
        }
        scope.launch { ProgressAnimationJob(activity, pendingCounter, durationMs).run() }
        scope.launch { LoadInterstitialJob(pendingCounter).run() }
        scope.launch { LoadResultAdJob(pendingCounter).run() }
        scope.launch { LoadHomeAdJob(pendingCounter).run() }
        if (shouldRefresh) {
            scope.launch { LoadLoadingAdJob(pendingCounter).run() }
        } else {
            // Counts the skipped loading-screen load so the counter can still reach 4.
            pendingCounter.element++
        }
    }
}
