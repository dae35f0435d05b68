/*
 * When run, casts the activity's binding to HomeActivityBinding and shows its progress bar and a
 * disconnecting status text; views must be touched on the main thread.
 */
package app.home

import android.view.View
import app.databinding.HomeActivityBinding
import com.common.basetools.vpn.ui.HawHomeActivity

/** Shows the disconnect progress and status. */
class DisconnectProgressUpdate(
    private val type: Int,
    private val activity: HawHomeActivity,
) : Runnable {
    override fun run() {
        with(activity.binding as HomeActivityBinding) {
            progressBar.visibility = View.VISIBLE
            statusText.text = "Status: disconnecting…"
        }
    }
}
