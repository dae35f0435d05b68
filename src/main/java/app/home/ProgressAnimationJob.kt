/*
 * Animates the home progress bar from its current value up to 100, one step per loop with a
 * UI-thread update after each. The shared counter, bumped by the ad load jobs, shortens each pause
 * from durationMs to a tenth of it once it reaches 4.
 */
package app.home

import app.databinding.HomeActivityBinding
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlin.jvm.internal.Ref
import util.ErrorUtil

/**
 * Advances the progress circle to 100, stepping ten times faster once all four
 * loads have finished.
 */
class ProgressAnimationJob(
    private val activity: HawHomeActivity,
    private val pendingCounter: Ref.IntRef,
    private val durationMs: Long,
) {
    suspend fun run() {
        while ((activity.binding as HomeActivityBinding).progressBar.progress < 100) {
            (activity.binding as HomeActivityBinding).progressBar.progress += 1
            activity.runOnUiThread(ProgressUpdate(0, activity))
            // Example: with durationMs 100, a full run from 0 takes 10 s before the loads finish
            // and 1 s after.
            if (pendingCounter.element == 4) {
                ErrorUtil.pause(durationMs / 10)
            } else {
                ErrorUtil.pause(durationMs)
            }
        }
    }
}
