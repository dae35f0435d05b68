/*
 * Runs the splash screen: when the screen is on, it logs a cold or warm start, then loads four ad
 * positions in parallel while animating a progress bar, all capped at 15 seconds. When the bar and
 * the loads are done, or the timeout hits, it shows the loading-position ad. In that ad's
 * callback, ActivityTracker flags decide whether to open the home screen, just finish, or stay.
 * The whole sequence lives in one job that onStop cancels, and back presses are ignored.
 */
package com.common.basetools.vpn.ui

import android.content.Intent
import android.os.PowerManager
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.app.AnalyticsTracker
import com.common.basetools.vpn.app.ReportUtils
import com.common.basetools.vpn.entity.HawAdPosition
import com.common.basetools.vpn.entity.HawTbaPosition
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import app.ads.ActivityTracker
import base.BaseActivity
import app.databinding.HawStartBinding

class HawStartActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 0
    }

    /**
     * This is lateinit because initView may return before assigning it; onStop checks
     * isInitialized so that case does not throw.
     */
    lateinit var job: Job

    override fun onStop() {
        super.onStop()
        if (::job.isInitialized) job.cancel()

    }

    override fun initView() {
        // With the screen off nothing is logged, no ads load and no navigation happens.
        if (!(getSystemService(POWER_SERVICE) as PowerManager).isScreenOn) return
        if (ActivityTracker.startScreenPending) {
            AnalyticsTracker.logEvent(null, "haw_cold")
            HawTbaPosition.SESSION_START.uploadData(
                ReportUtils.buildDeviceInfo(System.currentTimeMillis()).apply { addProperty("headwall","session_start") },
                true
            )
        } else {
            AnalyticsTracker.logEvent(null, "haw_hot")
        }
        AnalyticsTracker.logEvent(null, "haw_loading")
        AnalyticsTracker.logEvent(null, "haw_enter_1")
        job = lifecycleScope.launch {
            // The block ends only when the progress loop reaches 100 and all four loaders have
            // finished; otherwise, after 15000 ms the children are cancelled and showAd still
            // runs.
            withTimeoutOrNull(15000) {
                // Number of ad positions that finished loading
                var getAd = 0
                launch {
                    val bar = (binding as HawStartBinding).progressBar
                    while (bar.progress < 100) {
                        bar.progress = bar.progress + 1
                        // Each step takes 150 ms, so a full bar takes about 15 s. Once progress is
                        // at least 20 and all four ads are done, steps take 15 ms; e.g. if loads
                        // finish at 30, the last 70 steps take about 1.05 s.
                        delay(if (bar.progress >= 20 && getAd == 4) 15 else 150)
                    }
                }
                launch {
                    val adId = HawAdPosition.LOADING
                    AdManager.loadAds(adId)?.join()
                    getAd++
                }
                launch {
                    val adId = HawAdPosition.HOME
                    AdManager.loadAds(adId)?.join()
                    getAd++
                }
                launch {
                    val adId = HawAdPosition.RESULT
                    AdManager.loadAds(adId)?.join()
                    getAd++
                }
                launch {
                    val adId = HawAdPosition.INTERS
                    AdManager.loadAds(adId)?.join()
                    getAd++
                }
            }
            val adId = HawAdPosition.LOADING
            AdManager.showAd(
                adId,
                this@HawStartActivity,
                null
            ) {
                // Nothing happens after returning from background; otherwise the screen finishes,
                // and HawHomeActivity opens first only when coldStart is false.
                if (!ActivityTracker.returnedFromBackground) {
                    if (!ActivityTracker.coldStart) {
                        startActivity(Intent(this@HawStartActivity, HawHomeActivity::class.java))
                    }
                    finish()
                }
            }
        }
    }

    /**
     * The empty body swallows back presses, so the splash cannot be dismissed while loading.
     */
    override fun onBackPressed() {

    }

    override fun setupListeners() {

    }

    override fun createBinding(): ViewBinding {
        return HawStartBinding.inflate(layoutInflater)
    }

}
