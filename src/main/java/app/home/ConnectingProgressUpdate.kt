package app.home

import android.view.View
import app.databinding.HomeActivityBinding
import com.common.basetools.vpn.ui.HawHomeActivity

/** Keeps the progress bar shown while the tunnel is connecting. */
class ConnectingProgressUpdate(
    private val activity: HawHomeActivity,
) : Runnable {
    override fun run() {
        (activity.binding as HomeActivityBinding).progressBar.visibility = View.VISIBLE
    }
}
