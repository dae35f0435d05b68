/*
 * Writes a shared seconds counter into the connected-time text each time it runs.
 */
package app.home

import app.databinding.HomeActivityBinding
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlin.jvm.internal.Ref

/** Shows the elapsed connected seconds as HH:MM:SS. */
class ElapsedTimeUpdate(
    private val elapsedSeconds: Ref.LongRef,
    private val type: Int,
    private val activity: HawHomeActivity,
) : Runnable {
    override fun run() {
        // The counter is read at run time, so the owner's later updates show up. For example, 3725
        // s gives 3725 / 3600 = 1, 125 / 60 = 2 and 5, shown as 01:02:05.
        val seconds = elapsedSeconds.element
        (activity.binding as HomeActivityBinding).connectedTime.text =
            String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
