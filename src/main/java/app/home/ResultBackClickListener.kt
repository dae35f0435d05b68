package app.home

import android.view.View
import com.common.basetools.vpn.ui.HawResultActivity

/** Result back button: the same back action as the system back. */
class ResultBackClickListener(
    private val activity: HawResultActivity,
) : View.OnClickListener {
    @Suppress("DEPRECATION")
    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
