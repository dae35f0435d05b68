/*
 * Steps the home progress bar toward 100, one point per 150 ms, for at most 15 seconds while
 * connecting.
 */
package app.home

import app.databinding.HomeActivityBinding
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class ConnectingDelay(private val activity: HawHomeActivity) {
    suspend fun run() {
        // From 0, 100 steps × 150 ms is 15 s, so the bar fills at about the moment the timeout
        // cancels the loop.
        withTimeoutOrNull(15000L) {
            launch {
                while (true) {
                    val currentProgress = (activity.binding as HomeActivityBinding).progressBar
                    if (currentProgress.progress >= 100) break
                    currentProgress.progress++
                    activity.runOnUiThread(ConnectingProgressUpdate(activity))
                    delay(150L)
                }
            }
        }
    }
}
