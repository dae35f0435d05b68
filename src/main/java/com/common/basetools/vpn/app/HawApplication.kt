/*
 * Initializes the app once per process start, but only in the app's main process, and moves most
 * of the startup work to a background coroutine. The main-thread part sets up the ad, Firebase,
 * MMKV and Facebook SDKs, registers activity tracking and a network callback, and stores a
 * Base64-decoded server list in VpnController.defaultServers. The coroutine then restarts the
 * server pool load and fills missing identifiers in MMKV. It also records first-launch analytics,
 * drives the referrer retries and the first-open upload, checks each HawTbaPosition's local data
 * and restarts the cloak fetch. Both app and kv live in the companion and must be set before
 * anything reads them through AppHolder.
 */
package com.common.basetools.vpn.app

import android.app.ActivityManager
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.text.TextUtils
import android.util.Base64
import com.common.basetools.vpn.entity.HawTbaPosition
import com.facebook.FacebookSdk
import com.facebook.internal.Validate
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.hawold.ufo.pinkvpn.R
import com.tencent.mmkv.MMKV
import com.common.basetools.vpn.ippool.HawServerPoolManager
import device.DeviceIds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.serverpool.ServerPoolLoader
import app.ads.ActivityTracker
import app.ads.CloakFetchJob
import app.ads.FirstOpenUploadJob
import app.ads.ReferrerConnectJob
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

class HawApplication : Application() {
    companion object {
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException, as
         * lateinit does.
         */
        lateinit var app: HawApplication
        /**
         * This is assigned only inside the main-process branch, so in any other process it stays
         * uninitialized.
         */
        lateinit var kv: MMKV
    }

    object AppHolder {
        @JvmStatic
        val app: HawApplication get() = HawApplication.app
        @JvmStatic
        val kvStore: MMKV get() = HawApplication.kv
    }

    override fun onCreate() {
        super.onCreate()
        // This must be set before the process check, because the check itself goes through
        // AppHolder.app.
        app = this
        // Only initialize in the main process
        if ((AppHolder.app.getSystemService(ACTIVITY_SERVICE) as ActivityManager)
                .runningAppProcesses?.any { info ->
                    info.pid == android.os.Process.myPid() && info.processName == AppHolder.app.packageName
                } == true
        ) {
            // If runningAppProcesses is null, the comparison with true fails and none of this
            // setup runs.
            MobileAds.initialize(this)
            FirebaseApp.initializeApp(this)
            // MMKV must be initialized before MMKV.defaultMMKV(), and kv must be set before the coroutine
            // below uses kvStore.
            MMKV.initialize(this)
            kv = MMKV.defaultMMKV()
            // The app id and token are set on FacebookSdk before sdkInitialize(this) runs.
            val facebookAppId = getString(R.string.facebook_app_id)
            Validate.notNullOrEmpty(facebookAppId, "applicationId")
            FacebookSdk.setApplicationId(facebookAppId)
            FacebookSdk.setClientToken(getString(R.string.facebook_client_token))
            FacebookSdk.sdkInitialize(this)
            registerActivityLifecycleCallbacks(ActivityTracker())
            (AppHolder.app.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager)
                .requestNetwork(
                    NetworkRequest.Builder().build(),
                    HawNetworkManager()
                )
            // Only the currently active config value is read here, with no fetch, so a key with no
            // active value gives an empty string.
            val remoteHawServers = FirebaseRemoteConfig.getInstance().getString("haw_servers")
            // Falls back to the bundled server list when the remote value is empty
            val encryptedStringOfHawServers =
                if (TextUtils.isEmpty(remoteHawServers)) {
                    "WwogIHsKICAgICJhZGRyZXNzIjogIjE3Mi4yMzMuMjA5LjU2IiwKICAgICJwYXNzd29yZCI6ICJEOTZCRWVoekl4WVpOK2NGS1I0M2dIIiwKICAgICJkaXN0cmljdCI6ICJjaGljYWdvMSIsCiAgICAiY29kZSI6ICJ1c2EiLAogICAgIndlaWdodCI6IDEuMAogIH0sCnsKICAgICJhZGRyZXNzIjogIjE3Mi4yMzMuMjA5LjU4IiwKICAgICJwYXNzd29yZCI6ICJEOTZCRWVoekl4WVpOK2NGS1I0M2dIIiwKICAgICJkaXN0cmljdCI6ICJjaGljYWdvMiIsCiAgICAiY29kZSI6ICJ1c2EiLAogICAgIndlaWdodCI6IDEuMAogIH0KXQ=="
                } else {
                    remoteHawServers
                }
            try {
                val encryptedGzipData = Base64.decode(
                    encryptedStringOfHawServers.toByteArray(Charset.forName("UTF-8")),
                    Base64.DEFAULT
                )
                // The decoded bytes are stored as UTF-8 text without further processing.
                VpnController.defaultServers = String(encryptedGzipData, Charsets.UTF_8)
            } catch (e: UnsupportedEncodingException) {
            }
            GlobalScope.launch {
                // Cancelling the previous job keeps a single loader running; on the first call job
                // is null and nothing is cancelled.
                HawServerPoolManager.job?.cancel()
                HawServerPoolManager.job = GlobalScope.launch {
                    ServerPoolLoader.getServerPool()
                }
                // The stored id is the device id, or a random UUID when that is empty, followed
                // directly by the install time in milliseconds. For example, "abc" and
                // 1700000000000 give "abc1700000000000".
                if (DeviceIds.distinctId.isEmpty()) {
                    AppHolder.kvStore.encode(
                        "tba_distinct_id",
                        DeviceIds.deviceId.ifEmpty { UUID.randomUUID().toString() } +
                                AppHolder.app.packageManager.getPackageInfo("com.hawold.ufo.pinkvpn", 0).firstInstallTime
                    )
                }
                // The lookup runs synchronously inside the continuation block, so it blocks this
                // coroutine's thread until it returns.
                if (DeviceIds.googleId.isEmpty()) {
                    AppHolder.kvStore.encode(
                        "tba_google_id",
                        suspendCancellableCoroutine<String> { cont ->
                            cont.resume(
                                runCatching {
                                    // Both a thrown exception and a null id end as "", so an empty
                                    // string is what gets stored in those cases.
                                    AdvertisingIdClient.getAdvertisingIdInfo(AppHolder.app).id.orEmpty()
                                }.getOrDefault("")
                            )
                        }
                    )
                }
                // Written once: "trouser" when limit-ad-tracking is on, "u.s.a" when it is false or the lookup
                // throws. Either value is non-empty, so later launches skip this block.
                if (AppHolder.kvStore.decodeString("google_limit_info", "")!!.isEmpty()) {
                    AppHolder.kvStore.encode(
                        "google_limit_info",
                        suspendCoroutine<String> { cont ->
                            try {
                                if (AdvertisingIdClient.getAdvertisingIdInfo(AppHolder.app).isLimitAdTrackingEnabled) {
                                    cont.resume("trouser")
                                } else {
                                    cont.resume("u.s.a")
                                }
                            } catch (e: Exception) {
                                cont.resume("u.s.a")
                            }
                        }
                    )
                }
                // This block groups the one-time user property with the referrer retry logic.
                run {
                    AppHolder.kvStore.let {
                        // A missing haw_user triggers the one-time country property and the haw_firstAPP
                        // event.
                        if (it.decodeString("haw_user") == null) {
                            Locale.getDefault().country.also { country ->
                                it.encode("haw_user", country)
                                AnalyticsTracker.logUserProperty("haw_user", country)
                            }
                            AnalyticsTracker.logEvent(null, "haw_firstAPP")
                        }
                    }
                    // Once refer_end is true, every later launch skips the referrer work.
                    if (!AppHolder.kvStore.decodeBool("refer_end", false)) {
                        // With the counter at 3, it becomes 4 and one more connect job runs; on
                        // the next pass 4 is above 3, so the connection is ended.
                        val referCode = ReferrerHelper.referrerCode
                        // Each launch at or below 3 bumps the counter and retries; above 3,
                        // the connection is ended instead.
                        if (referCode > 3) {
                            ReferrerHelper.referrerClient.endConnection()
                        } else {
                            ReferrerHelper.referrerCode = referCode + 1
                            GlobalScope.launch {
                                ReferrerConnectJob()
                            }
                        }
                    }
                }
                // The key defaults to true, so a device that has never stored it is treated as a
                // first open.
                if (AppHolder.kvStore.decodeBool("haw_first_open", true)) {
                    // An IntRef is passed so the job reads and updates the same counter object,
                    // which starts at 1.
                    val firstOpenRetry = Ref.IntRef().apply {
                        element = 1
                    }
                    GlobalScope.launch {
                        FirstOpenUploadJob(firstOpenRetry)
                    }
                }
                // Each position runs its local-data check in turn, on this coroutine, after the
                // identifier keys above have been written.
                HawTbaPosition.ADMOB.checkLocalData()
                HawTbaPosition.FIRST_OPEN.checkLocalData()
                HawTbaPosition.FIREBASE.checkLocalData()
                HawTbaPosition.INSTALL.checkLocalData()
                HawTbaPosition.SESSION.checkLocalData()
                HawTbaPosition.SESSION_START.checkLocalData()
                HawTbaPosition.USER.checkLocalData()
                // Once cloak_end is true, no cloak fetch is started.
                if (!AppHolder.kvStore.decodeBool("cloak_end", false)) {
                    // Any earlier fetch job is cancelled first, so only the newly launched one
                    // stays referenced in CloakUtils.scope.
                    CloakUtils.scope?.cancel()
                    CloakUtils.scope = GlobalScope.launch {
                        CloakFetchJob()
                    }
                }
            }
        }
    }
}
