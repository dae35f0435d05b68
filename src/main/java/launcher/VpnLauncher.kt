package launcher

import android.content.Context
import de.blinkt.openvpn.core.OpenVPNService

object VpnLauncher {
    /** Hands the OpenVPN config text and the profile name to the VPN engine. */
    fun launch(context: Context, config: String, name: String) {
        OpenVPNService.start(context, config, name)
    }
}
