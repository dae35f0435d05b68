/*
 * Shows the result screen after a VPN action, choosing images and status text from
 * VpnController.connected and logging matching analytics events. On resume it waits briefly, loads
 * the result-position ad into the ad container and falls back to a placeholder image. On back it
 * shows an interstitial and leaves the screen only from that ad's callback.
 */
package com.common.basetools.vpn.ui

import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.app.AnalyticsTracker
import com.common.basetools.vpn.app.VpnController
import com.common.basetools.vpn.entity.HawAdPosition
import com.hawold.ufo.pinkvpn.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import base.BaseActivity
import app.databinding.HawResultBinding
import app.home.ResultBackClickListener

class HawResultActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 0
    }

    override fun initView() {
        (binding as HawResultBinding).backButton.setOnClickListener(ResultBackClickListener(this))

        // Connection state picks both the analytics pair and the visuals, e.g. when connected it
        // logs haw_re1 and haw_enter_5 and shows the connected images and text.
        if (VpnController.connected) {
            AnalyticsTracker.logEvent(null, "haw_re1")
            AnalyticsTracker.logEvent(null, "haw_enter_5")
            (binding as HawResultBinding).resultImage.setImageResource(R.mipmap.haw_connected_result)
            (binding as HawResultBinding).titleImage.setImageResource(R.mipmap.haw_connected_text)
            (binding as HawResultBinding).statusText.text = "You are very safe right now!"
        } else {
            AnalyticsTracker.logEvent(null, "haw_re2")
            AnalyticsTracker.logEvent(null, "haw_enter_6")
            (binding as HawResultBinding).resultImage.setImageResource(R.mipmap.haw_disconnect_result)
            (binding as HawResultBinding).titleImage.setImageResource(R.mipmap.haw_disconnect_text)
            (binding as HawResultBinding).statusText.text = "You have exposed in danger!"
        }
    }

    /**
     * super.onBackPressed runs only inside the showAd callback, so the screen stays open while the
     * interstitial is handled; if that callback is never invoked, back does not close the
     * activity.
     */
    override fun onBackPressed() {
        AnalyticsTracker.logEvent(null, "haw_resultBack")
        AnalyticsTracker.logEvent(null, if (VpnController.connected) "haw_re1_back" else "haw_re2_back")
        AnalyticsTracker.logEvent(null, "haw_enter_7")
        val adId = HawAdPosition.INTERS
        AdManager.loadAds(adId)
        adId.setShow("result_back")
        // Leave the screen once the interstitial has been handled
        AdManager.showAd(adId, this, (binding as HawResultBinding).adContainer) {
            super.onBackPressed()
        }
    }

    override fun setupListeners() {

    }

    override fun onResume() {
        super.onResume()
        // The 200 ms delay plus the RESUMED check stops the ad from being loaded or shown if the
        // user left the screen during that window.
        lifecycleScope.launch {
            delay(200)
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
            val adId = HawAdPosition.RESULT
            // join waits for loading to finish when loadAds returns a job; a null result skips the
            // wait and goes straight to showing.
            AdManager.loadAds(adId)?.join()
            // The placement label depends on the current connection state, so a connected visit is
            // tagged result_connect.
            adId.setShow(if (VpnController.connected) "result_connect" else "result_disconnect")
            AdManager.showAd(
                adId,
                this@HawResultActivity,
                (binding as HawResultBinding).adContainer
            ) {
                // Show a placeholder image when no ad was added to the container
                if ((binding as HawResultBinding).adContainer.childCount == 0) {
                    val iv = ImageView(this@HawResultActivity)
                    iv.setImageResource(R.mipmap.haw_ad_bg)
                    (binding as HawResultBinding).adContainer.addView(iv)
                }
            }
        }
    }

    override fun createBinding(): ViewBinding {
        return HawResultBinding.inflate(layoutInflater)
    }

}
