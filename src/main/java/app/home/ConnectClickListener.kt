/*
 * Toggles the tunnel on each tap of the connect button, choosing by VpnController's connected flag
 * at the moment of the tap.
 */
package app.home

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.common.basetools.vpn.app.VpnController
import com.common.basetools.vpn.ui.HawHomeActivity
import kotlinx.coroutines.launch

/** Connect button: disconnects while connected, connects otherwise. */
class ConnectClickListener(
    private val activity: HawHomeActivity,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (VpnController.connected) {
            // Runs in lifecycleScope, so the disconnect is cancelled if the activity is destroyed.
            activity.lifecycleScope.launch { DisconnectTask(activity).run() }
        } else {
            activity.startVpnConnection()
        }
    }
}
