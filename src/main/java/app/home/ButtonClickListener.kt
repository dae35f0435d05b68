package app.home

import android.content.Intent
import android.view.View
import com.common.basetools.vpn.ui.HawHomeActivity
import com.common.basetools.vpn.ui.HawServerActivity

/** Server button: opens the server list; HawHomeActivity.onActivityResult gets the pick (100, 200). */
class ButtonClickListener(
    private val activity: HawHomeActivity,
) : View.OnClickListener {
    @Suppress("DEPRECATION")
    override fun onClick(v: View) {
        activity.startActivityForResult(Intent(activity, HawServerActivity::class.java), 100)
    }
}
