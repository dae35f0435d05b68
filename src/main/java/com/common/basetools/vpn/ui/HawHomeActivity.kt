/*
 * Drives the VPN home screen: a connect tap asks for VPN consent, picks a server (weighted random
 * in auto mode), loads an .ovpn asset with the server address put in, and hands it to VpnLauncher,
 * while the screen moves through connecting, connected and idle views. Status changes come back
 * through the VpnController.statusCallback installed in setupServices, which then picks the next
 * view, a reconnect or an interstitial ad. connectJob, timerJob and connectTimerJob hold the
 * coroutines behind the progress bar and timer, and showConnectedState and showDisconnectedState
 * cancel the ones they replace. pendingResultOpen carries a result-screen request across a pause
 * until onResume can open it.
 */
package com.common.basetools.vpn.ui

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseActivity
import com.common.basetools.vpn.app.AdManager
import com.common.basetools.vpn.app.AnalyticsTracker
import com.common.basetools.vpn.app.HawApplication
import com.common.basetools.vpn.app.ReportUtils
import com.common.basetools.vpn.app.VpnController
import com.common.basetools.vpn.entity.HawAdPosition
import com.common.basetools.vpn.entity.HawServer
import com.common.basetools.vpn.entity.HawTbaPosition
import com.common.basetools.vpn.entity.ServerCallback
import com.common.basetools.vpn.entity.ServerStatus
import com.hawold.ufo.pinkvpn.R
import app.databinding.HomeActivityBinding
import de.blinkt.openvpn.core.VpnStatus
import app.home.ButtonClickListener
import app.home.ConnectClickListener
import app.home.ConnectTimerJob
import app.home.ConnectingDelay
import app.home.HomeInterstitialCallback
import app.home.ShowConnectAdJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import launcher.VpnLauncher
import app.ads.ActivityTracker
import java.io.InputStreamReader
import java.util.ArrayList
import kotlin.random.Random

class HawHomeActivity : BaseActivity() {

    /**
     * Holds the current progress coroutine: ConnectingDelay from startVpnConnection, or
     * ShowConnectAdJob from startConnectProgress.
     */
    private var connectJob: Job? = null
    private var timerJob: Job? = null
    /**
     * Elapsed-time coroutine started by showConnectedState; only showDisconnectedState cancels it,
     * so the counter keeps running across repeated CONNECTED reports.
     */
    private var connectTimerJob: Job? = null

    /**
     * Set when a server change arrives while connected. The VPN is stopped first, and the
     * DISCONNECTED branch of the status callback sees this flag and connects again instead of
     * showing the ad.
     */
    private var reconnectPending = false
    /**
     * When true, the next delayed resume check is skipped once and the flag is cleared.
     */
    private var skipResume = false
    /**
     * Public so the connect-flow classes can clear it; the CONNECTED branch in setupServices reads
     * it.
     */
    var connectingFlag = false
    /**
     * Starts at zero, so the first resume always uploads session data; after that, uploads need 30
     * seconds between them.
     */
    private var lastUploadTime = 0L

    /**
     * Set by openResultIfResumed when the activity was not resumed; onResume then opens the result
     * screen instead of doing its usual work.
     */
    private var pendingResultOpen = false
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Runs when the permission dialog closes, whatever it returned.
            // Consent given: the connect that asked for it goes on; else the result screen opens.
            if (it.resultCode == RESULT_OK) {
                startVpnConnection()
                return@registerForActivityResult
            }
            openResultIfResumed(this)
        }

    /**
     * Runs in two passes when consent is missing. prepare returns a consent intent, the launcher
     * shows it, and on RESULT_OK this method runs again, this time with prepare returning null.
     * With no network it only shows a toast and leaves the screen and flags untouched.
     */
    fun startVpnConnection() {
        val vpnIntent = VpnService.prepare(this)
        if (vpnIntent != null) {
            AnalyticsTracker.logEvent(null, "haw_pm")
            vpnPermissionLauncher.launch(vpnIntent)
        } else {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeConnection = connectivityManager.activeNetworkInfo
            if (activeConnection == null || !activeConnection.isConnectedOrConnecting) {
                Toast.makeText(this, "Local network is not turned on.", Toast.LENGTH_LONG).show()
                return
            }
            AnalyticsTracker.logEvent(null, "haw_link")

            // In auto mode a fresh server is drawn on every connect. It overwrites
            // VpnController.selectedServer, and leaves it null when the server list is empty.
            if (VpnController.autoReconnect) {
                // Weighted random pick: each server owns a slice of 0..100000 proportional to its weight
                val serverWeights = ArrayList<Double>()
                val servers = ArrayList<HawServer>()
                servers.addAll(VpnController.getServers(false))
                var selected: HawServer? = null
                if (servers.isNotEmpty()) {
                    var weightSum = 0.0
                    var weightRange = 0.0
                    for (s in servers) weightSum += s.weight
                    // Cumulative bounds: weights 1 and 3 give a sum of 4 and bounds 25000 and
                    // 100000. A rand of 0..24999 then picks the first server and 25000..99999 the
                    // second, a 1:3 split.
                    for (s in servers) {
                        weightRange += 100000 * (s.weight / weightSum)
                        serverWeights.add(weightRange)
                    }
                    val rand = Random.nextInt(100000)
                    var selectedKey: Double? = null
                    // Takes the first bound above rand; indexOf then maps that bound back to its
                    // server's position.
                    for (w in serverWeights) {
                        if (rand < w) {
                            selectedKey = w
                            break
                        }
                    }
                    if (selectedKey != null) selected = servers[serverWeights.indexOf(selectedKey)]
                }
                VpnController.selectedServer = selected
            }

            val servers = VpnController.selectedServer
            // With no server to use, startConnectProgress decides by VpnController.connected; when
            // not connected it resets the screen and shows a retry toast.
            if (servers == null) {
                startConnectProgress()
                return
            }

            // Set before launching, so a CONNECTED report during this attempt goes to
            // startConnectProgress and the connect ad rather than straight to the connected view.
            connectingFlag = true
            with(binding as HomeActivityBinding) {
                progressBar.progress = 0
                progressBar.visibility = View.VISIBLE
                statusImage.setImageResource(R.mipmap.haw_connecting_status)
                connectButton.setImageResource(R.mipmap.haw_button_empty)
                statusText.text = "Status: connecting…"
            }
            connectJob = lifecycleScope.launch { ConnectingDelay(this@HawHomeActivity).run() }
            // Clears the connected-since time and marks the controller running before the launch
            // starts.
            VpnController.connectedSince = 0L
            VpnController.running = true
            AnalyticsTracker.logEvent(Bundle().apply { putString("rot", servers.address) }, "haw_link0")

            try {
                // The config asset depends on whether cached servers are in use.
                val vpn =
                    if (VpnController.usingCachedServers) HawApplication.app.assets.open("haw_ips.ovpn")
                    else HawApplication.app.assets.open("haw.ovpn")
                // Reads the whole asset into one string, with each line read placed on its own
                // line of the text.
                val vpnStr = InputStreamReader(vpn).buffered().run {
                    var line = ""
                    var text = ""
                    while (true) {
                        line = readLine() ?: break
                        text = "$text${
                            """
            $line

            """.trimIndent()
                        }"
                    }
                    readLine()
                    text
                }
                vpn.close()
                // Puts the server address in place of the HawVpn token and stores the config on
                // the server before launching.
                servers.ovpn = vpnStr.replace("HawVpn", servers.address)
                VpnLauncher.launch(
                    HawApplication.app,
                    servers.ovpn.orEmpty(), servers.district
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while reading or launching is reported to the controller as
                // DISCONNECTED, so it follows the normal disconnect path.
                VpnController.onStateChanged(ServerStatus.DISCONNECTED.name)
            }
        }
    }

    /**
     * Cancels all three jobs, including the connected timer, and shows the idle view with the
     * elapsed time reset.
     */
    fun showDisconnectedState() {
        connectJob?.cancel()
        timerJob?.cancel()
        connectTimerJob?.cancel()
        with(binding as HomeActivityBinding) {
            progressBar.progress = 0
            progressBar.visibility = View.INVISIBLE
            statusImage.setImageResource(R.mipmap.haw_disconnect_status)
            connectButton.setImageResource(R.mipmap.haw_button_switch)
            connectedTime.text = "00:00:00"
            statusText.text = "Status: Waiting for connect…"
        }
    }

    fun updateServerDisplay() {
        // No server is picked in auto mode until connect, so a new HawServer with the fast
        // district and code supplies the icon and name.
        if (VpnController.autoReconnect) {
            val server = HawServer()
            server.district = "fast Connect"
            server.code = "fast"
            with(binding as HomeActivityBinding) {
                serverIcon.setImageResource(server.image)
                serverName.text = server.district
            }
            return
        }
        // Outside auto mode the display stays as it is when no server is selected.
        val servers = VpnController.selectedServer ?: return
        with(binding as HomeActivityBinding) {
            serverIcon.setImageResource(servers.image)
            serverName.text = servers.district
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pair of request 100 and result 200 is handled. While connected it stops the VPN
        // and leaves the reconnect to the DISCONNECTED callback; otherwise it connects at once.
        if (requestCode == 100 && resultCode == 200) {
            updateServerDisplay()
            if (VpnController.connected) {
                reconnectPending = true
                VpnController.stopVpn()
                return
            }
            reconnectPending = false
            startVpnConnection()
        }
    }

    override fun setupServices() {
        ActivityTracker.coldStart = true
        VpnStatus.initLogCache(cacheDir)

        VpnController.statusCallback = object : ServerCallback {
            override fun change(status: ServerStatus) {
                when (status) {
                    // INIT goes to startConnectProgress, which runs the connect ad if connected
                    // and otherwise resets the screen with a retry toast.
                    ServerStatus.INIT -> startConnectProgress()
                    ServerStatus.CONNECTED -> {
                        if (VpnController.connected) {
                            // A CONNECTED report while connectingFlag is still set runs the connect
                            // ad, after which OnAdClosedAction clears the flag and shows the connected
                            // screen. The connected screen appears only once the flag has been
                            // cleared.
                            if (connectingFlag) {
                                startConnectProgress()
                            } else {
                                showConnectedState()
                            }
                        } else {
                            // A CONNECTED report while the controller does not count as connected
                            // stops the VPN.
                            VpnController.stopVpn()
                        }
                    }

                    ServerStatus.DISCONNECTED -> {
                        // On a normal disconnect, a pending server switch reconnects at once;
                        // otherwise the interstitial is loaded and shown, and
                        // HomeInterstitialCallback handles what follows. After a return from
                        // background only the idle view is shown.
                        if (!ActivityTracker.returnedFromBackground) {
                            if (reconnectPending) {
                                reconnectPending = false
                                showDisconnectedState()
                                startVpnConnection()
                                return
                            }
                            AnalyticsTracker.logEvent(null, "haw_enter_4")
                            val position = HawAdPosition.INTERS
                            AdManager.loadAds(position)
                            position.setShow("home_disconnect")
                            AdManager.showAd(
                                position, this@HawHomeActivity,
                                (binding as HomeActivityBinding).adContainer,
                                HomeInterstitialCallback(this@HawHomeActivity)
                            )
                        } else {
                            showDisconnectedState()
                        }
                        return
                    }

                    else -> {}
                }
            }
        }

        // Registers the controller's receiver for connectionState local broadcasts.
        LocalBroadcastManager.getInstance(HawApplication.app)
            .registerReceiver(
                VpnController.connectionReceiver,
                IntentFilter("connectionState")
            )
    }

    fun showConnectedState() {
        connectJob?.cancel()
        timerJob?.cancel()
        with(binding as HomeActivityBinding) {
            progressBar.progress = 0
            progressBar.visibility = View.INVISIBLE
            statusImage.setImageResource(R.mipmap.haw_connected_status)
            connectButton.setImageResource(R.mipmap.haw_button_success)
            statusText.text = "Status:Connected"
        }
        // Leaves an active connectTimerJob running, so repeated CONNECTED reports start no second
        // timer and don't reset the elapsed time.
        if (connectTimerJob?.isActive != true) {
            connectTimerJob =
                lifecycleScope.launch { ConnectTimerJob(this@HawHomeActivity).run() }
        }
    }

    override fun setupListeners() {
        with(binding as HomeActivityBinding) {
            serverButton.setOnClickListener(ButtonClickListener(this@HawHomeActivity))
            connectButton.setOnClickListener(ConnectClickListener(this@HawHomeActivity))
        }
        // Starts in the idle view with the current server shown, before any status report arrives.
        showDisconnectedState()
        updateServerDisplay()
    }

    fun startConnectProgress() {
        if (VpnController.connected) {
            AnalyticsTracker.logEvent(null, "haw_enter_3")
            connectJob?.cancel()
            // Step delay so the remaining progress fills in about ten seconds
            val stepDelay = 10000L / (100 - (binding as HomeActivityBinding).progressBar.progress)
            // Example: progress 40 leaves 60 steps, and 10000 / 60 gives 166 ms each, about 10 s
            // in total; progress 0 gives 100 ms steps.
            connectJob = lifecycleScope.launch { ShowConnectAdJob(this@HawHomeActivity, stepDelay).run() }
        } else {
            // When not connected the flag is cleared, so a later CONNECTED report shows the
            // connected view directly.
            connectingFlag = false
            showDisconnectedState()
            Toast.makeText(HawApplication.app, "Try it agin.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onBackPressed() {
        // Back goes to the home screen only while the progress bar is hidden; while connecting it
        // does nothing. super is not called, so back does not finish the activity.
        if ((binding as HomeActivityBinding).progressBar.visibility != View.VISIBLE) {
            AnalyticsTracker.logEvent(null, "haw_return_2")
            Intent(Intent.ACTION_MAIN).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addCategory(Intent.CATEGORY_HOME)
                startActivity(this)
            }
        }
    }

    override fun createBinding() = HomeActivityBinding.inflate(layoutInflater)

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the home screen also calls VpnController.exitApp.
        VpnController.exitApp()
    }

    override fun onResume() {
        super.onResume()
        // The 200 ms delay and the RESUMED check drop resumes that pause again at once. A set
        // skipResume ends the pass first, then a pending result screen does, each before any
        // upload or ad.
        lifecycleScope.launch {
            delay(200)
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
            if (skipResume) {
                skipResume = false
                return@launch
            }
            if (pendingResultOpen) {
                openResultIfResumed(this@HawHomeActivity)
                return@launch
            }
            val now = System.currentTimeMillis()
            // Session uploads are throttled: a resume 20 s after the last upload sends nothing,
            // and one 31 s after sends and restarts the window.
            if (now - lastUploadTime >= 30_000) {
                lastUploadTime = now
                val timestamp = System.currentTimeMillis()
                val deviceInfo = ReportUtils.buildDeviceInfo(timestamp)
                deviceInfo.addProperty("headwall", "rosy")
                val position = HawTbaPosition.SESSION
                position.uploadData(deviceInfo, true)
            }
            AnalyticsTracker.logEvent(null, "haw_1")
            AnalyticsTracker.logEvent(null, "haw_enter_2")
            lifecycleScope.launch {
                delay(200)
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
                // Waits for the HOME load job, when loadAds returns one, before showing the ad.
                AdManager.loadAds(HawAdPosition.HOME)?.join()
                AdManager.showAd(
                    HawAdPosition.HOME, this@HawHomeActivity,
                    (binding as HomeActivityBinding).adContainer
                ) {
                    // When the HOME mode is not allowed the container is hidden; otherwise an
                    // empty container gets the haw_ad_bg image so it is not left blank.
                    if (!AdManager.isModeAllowed(HawAdPosition.HOME)) {
                        (binding as HomeActivityBinding).adContainer.visibility = View.INVISIBLE
                        return@showAd
                    }
                    with(binding as HomeActivityBinding) {
                        if (adContainer.childCount == 0) adContainer.addView(ImageView(this@HawHomeActivity).apply {
                            setImageResource(R.mipmap.haw_ad_bg)
                        })
                    }
                }
            }
        }
    }

    companion object {
        const val INITIAL_CODE = 0

        /**
         * Opens HawResultActivity only when resumed. Otherwise it records the request in
         * pendingResultOpen, and onResume calls this again once the activity is back.
         */
        fun openResultIfResumed(activity: HawHomeActivity) {
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                activity.pendingResultOpen = false
                activity.startActivity(Intent(activity, HawResultActivity::class.java))
            } else {
                activity.pendingResultOpen = true
            }
        }
    }
}
