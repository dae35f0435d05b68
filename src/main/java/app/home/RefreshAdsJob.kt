package app.home

import com.common.basetools.vpn.entity.HawAdPosition
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONException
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
        val paramHandler = i3.b_2.i().f
        val activeCache = paramHandler.c
        val activeContainer = f9.i_2.c(activeCache)
        // A missing or non-Long value in the active configs becomes null and falls through to the
        // defaults.
        val activeValue: Long? = if (activeContainer != null) {
            try {
                activeContainer.b.getLong("haw_ads_refresh")
            } catch (e: JSONException) {
                null
            }
        } else {
            null
        }
        var refreshPercent: Long
        if (activeValue != null) {
            paramHandler.b(f9.i_2.c(activeCache), "haw_ads_refresh")
            refreshPercent = activeValue
        } else {
            val defaultContainer = f9.i_2.c(paramHandler.d)
            val defaultValue: Long? = if (defaultContainer != null) {
                try {
                    defaultContainer.b.getLong("haw_ads_refresh")
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
            if (defaultValue != null) {
                refreshPercent = defaultValue
            } else {
                String.format("No value of type '%s' exists for parameter key '%s'.", "Long", "haw_ads_refresh")
                // Neither config holds the key, so zero is used here and the next check turns it
                // into 100.
                refreshPercent = 0L
            }
        }
        // Zero, from either config or fallback, becomes 100, and 100 always passes the check
        // below.
        if (refreshPercent == 0L) {
            refreshPercent = 100
        }
        ra.h_2.e(
            "msg",
            "ad refresh value $refreshPercent",
        )
        // nextInt(100) gives 0..99, so the chance is refreshPercent + 1 in 100: 30 gives 31%, 99
        // or more always refreshes, and a negative value never does.
        val shouldRefresh = Random().nextInt(100) <= refreshPercent
        // Each of the four slots adds one when done, and ProgressAnimationJob steps faster once it
        // reads 4.
        val pendingCounter = Ref.IntRef()
        if (shouldRefresh) {
            // The caches are cleared before any load is launched.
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
            // Without the LOADING reload, its slot counts as done at once, so the total still
            // reaches 4.
            pendingCounter.element++
        }
    }
}
