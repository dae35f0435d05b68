/*
 * Decides whether ads may load or show at each HawAdPosition, loads them from AdMob and renders
 * them, and reports the revenue they earn. loadAds re-reads a Base64-encoded JSON config from
 * Firebase Remote Config into hawAdConfig, then runs one coroutine per position that tries the
 * configured ad units in order until one fills that position's cache. showAd reads
 * hawAdPosition.ad and either shows a full-screen app open or interstitial ad or inflates a native
 * ad into a container, then reloads the position. Click and show counters and the unsent revenue
 * total are kept in HawApplication.kv, and recordAdRevenue reports accumulated revenue to the
 * Facebook logger in batches.
 */
package com.common.basetools.vpn.app

import app.ads.AdCacheCallback
import app.ads.AdClickListener
import app.ads.CachedAdDisplayCallback
import app.ads.CachedAdShowCallback
import app.ads.AdFillFromSourceAction
import app.ads.AdFillWithCacheAction
import app.ads.AdLoadWithTimeout
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.common.basetools.vpn.entity.HawAdCache
import com.common.basetools.vpn.entity.HawAdConfig
import com.common.basetools.vpn.entity.HawAdPosition
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.hawold.ufo.pinkvpn.R
import device.DeviceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.math.BigDecimal
import java.nio.charset.Charset
import java.util.Currency

@Suppress("DEPRECATION")
object AdManager {
    /**
     * Set on every loadAds call. getConfig, isAdLimited and showAd read it, so at least one
     * loadAds call must come first or they throw UninitializedPropertyAccessException.
     */
    lateinit var hawAdConfig: HawAdConfig

    // Messages are discarded; logging is disabled.
    private fun log(msg: String) {
    }

    /**
     * Pure check with no side effects, shared by loadAds and showAd so that loading and showing
     * follow the same rule. For HOME and INTERS both stored flags must be true; a missing
     * referrer_user_mode counts as false and a missing cloak_mode counts as true.
     */
    fun isModeAllowed(position: HawAdPosition): Boolean {
        // result and loading ads can show in all conditions
        return if (position == HawAdPosition.RESULT || position == HawAdPosition.LOADING) {
            true
        } else {
            // other places need both referrer user mode and cloak mode
            HawApplication.kv.getBoolean("referrer_user_mode", false)
                    && HawApplication.kv.getBoolean("cloak_mode", true)
        }
    }

    /**
     * The click limit is tested before the show limit, but either one alone limits ads. For
     * example, with adClick 10 and 10 recorded clicks, this returns true whatever the show count
     * is.
     */
    @JvmStatic
    fun isAdLimited(): Boolean {
        var limit = false
        when {
            getClickCount() >= getConfig().adClick -> {
                log("ad click count is ${getClickCount()},limit ad")
                limit = true
            }
            getShowCount() >= getConfig().adShow -> {
                log("ad show count is ${getShowCount()},limit ad")
                limit = true
            }
        }
        return limit
    }

    fun getConfig(): HawAdConfig {
        return hawAdConfig
    }

    // load ad by hawAdPosition,only keep one valid cache
    @JvmStatic
    fun loadAds(hawAdPosition: HawAdPosition): Job? {
        // Fetching, decoding and parsing all run inside runCatching, so an exception anywhere in
        // them replaces the config with a default HawAdConfig instead of failing the load.
        kotlin.runCatching {
            // remote config is base64 encoded json, the built-in default is used when it is empty
            val source = FirebaseRemoteConfig.getInstance().getString("haw_ads").let {
                if (TextUtils.isEmpty(it)) {
                    "ewogICAgImFkQ2xpY2siOiAxMCwKICAgICJhZFNob3ciOiAzMCwKICAgICJhZE5hdGl2ZSI6ZmFsc2UsCiAgICAiYWRMb2FkaW5nIjogWwogICAgICAgIHsKICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItODAzMDk0NTk3OTUwOTcwMC82NTY3NzQ4NDc1IiwKICAgICAgICAgICAgInR5cGUiOiJvIiwKICAgICAgICAgICAgIm51bWJlciI6IDEKICAgICAgICB9CiAgICBdLAogICAgImFkSW50ZXJzIjogWwogICAgICAgIHsKICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItODAzMDk0NTk3OTUwOTcwMC81MjU0NjY2ODAyIiwKICAgICAgICAgICAgInR5cGUiOiJpIiwKICAgICAgICAgICAgIm51bWJlciI6IDEKICAgICAgICB9CiAgICBdLAogICAgImFkSG9tZSI6IFsKICAgICAgICB7CiAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTgwMzA5NDU5Nzk1MDk3MDAvODk4ODU0NjYxMyIsCiAgICAgICAgICAgICJ0eXBlIjoibiIsCiAgICAgICAgICAgICJudW1iZXIiOiAxCiAgICAgICAgfQogICAgXSwKICAgICJhZFJlc3VsdCI6IFsKICAgICAgICB7CiAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTgwMzA5NDU5Nzk1MDk3MDAvMjYwODMyMjE2NCIsCiAgICAgICAgICAgICJ0eXBlIjoibiIsCiAgICAgICAgICAgICJudW1iZXIiOiAxCiAgICAgICAgfQogICAgXQp9"
                } else {
                    it
                }
            }
            // A decode failure is swallowed here, so parsing still runs on the empty string.
            var json = ""
            try {
                json = String(
                    Base64.decode(source.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT),
                    Charsets.UTF_8
                )
            } catch (e: Exception) {
                // invalid base64 leaves the json empty
            }
            hawAdConfig = Gson().fromJson(json, HawAdConfig::class.java)
        }.apply {
            if (exceptionOrNull() != null) {
                // parse fail ignored,just data empty
                hawAdConfig = HawAdConfig()
            }
        }
        // The job and cache list belong to the position, so each position keeps its own load state
        // across calls.
        val job = hawAdPosition.job
        val caches = hawAdPosition.caches
        // The checks run in this order. A blocked position returns null before any active job is
        // returned, and an active job is returned before the cache is looked at, so two calls in a
        // row start only one load.
        return when {
            !isModeAllowed(hawAdPosition) -> {
                log("${hawAdPosition.name} check mode no load ad")
                null
            }
            // exceed the click or show limit
            isAdLimited() -> {
                null
            }
            // loading job is still active,return it
            job != null && job.isActive -> {
                job
            }
            // has some caches,ignored this load action
            caches.isNotEmpty() -> {
                // no need to reload
                null
            }
            else -> {
                // all ads from config are tried in order, stop at the first success
                val ads = when (hawAdPosition) {
                    // The when covers every position, so ads is always a list taken from the
                    // current config.
                    HawAdPosition.LOADING -> getConfig().adLoading
                    HawAdPosition.HOME -> getConfig().adHome
                    HawAdPosition.RESULT -> getConfig().adResult
                    HawAdPosition.INTERS -> getConfig().adInters
                }
                if (ads.isNotEmpty()) {
                    // sort by number desc
                    val sorted = ads.sortedByDescending { it.number }
                    // clear list and add sorted list
                    ads.clear()
                    // The config's own list is reordered in place, so later readers see it sorted
                    // too. For example, numbers 1, 3, 2 become 3, 2, 1, and the unit with number 3
                    // is tried first.
                    ads.addAll(sorted)
                    // Units are loaded one after another: each branch suspends until a callback
                    // resumes its continuation, and only then does the loop move on to the next
                    // unit.
                    val loadJob = GlobalScope.launch {
                        for (index in 0 until ads.size) {
                            val ad = ads[index]
                            ad.shamrock = DeviceIds.getShamrock()
                            log("${hawAdPosition.name} load $ad")
                            // An unknown type yields null, which counts as a failure, and the loop
                            // goes on to the next unit.
                            val cache: HawAdCache? = when (ad.type) {
                                // app open
                                "o" -> suspendCancellableCoroutine<HawAdCache?> { continuation ->
                                    GlobalScope.launch(Dispatchers.Main) {
                                        // App open loading is started on the main dispatcher. The
                                        // continuation passed in is what resumes the suspended
                                        // loop with the cache result.
                                        AppOpenLoadCoroutine(ad, continuation, null).invokeSuspend(Unit)
                                    }
                                }
                                // native ads
                                "n" -> suspendCancellableCoroutine<HawAdCache?> { continuation ->
                                    AdLoader.Builder(HawApplication.app, ad.id)
                                        .forNativeAd(AdCacheCallback(continuation, ad))
                                        .withAdListener(AdClickListener(continuation, ad, hawAdPosition))
                                        .build()
                                        .loadAd(AdRequest.Builder().build())
                                }
                                // interstitial ads
                                "i" -> suspendCancellableCoroutine<HawAdCache?> { continuation ->
                                    GlobalScope.launch(Dispatchers.Main) {
                                        // Interstitial loading follows the same pattern as app
                                        // open loading: it is launched on Main and resumes the
                                        // loop through the continuation.
                                        InterstitialLoadCoroutine(ad, continuation, null).invokeSuspend(Unit)
                                    }
                                }
                                else -> null
                            }
                            // A load counts only when a cache came back, its state flag is set and
                            // it holds an SDK ad object; anything else moves on to the next unit.
                            if (cache != null && cache.state && cache.admob != null) {
                                // load success
                                log("${hawAdPosition.name} ${ad.id} load success")
                                caches.add(cache)
                                // do not load more
                                break
                            }
                            // on failed
                            log("${hawAdPosition.name} ${ad.id} load fail")
                        }
                        log("${hawAdPosition.name} load end")
                    }
                    // The job is stored so that later calls see it while it is active and return
                    // it instead of starting a second load.
                    hawAdPosition.job = loadJob
                    loadJob
                } else {
                    log("${hawAdPosition.name} no ad config")
                    null
                }
            }
        }
    }

    /**
     * callback lets the caller continue its flow. It is called directly when nothing can be shown,
     * and for full-screen ads it is handed to the ad's content callback. The native HOME and
     * RESULT branches return without ever calling it.
     */
    fun showAd(
        hawAdPosition: HawAdPosition?,
        activity: AppCompatActivity,
        container: FrameLayout?,
        callback: () -> Unit
    ) {
        // A null position, a blocked mode, the limit, or an activity that is not resumed all fall
        // through to the callback call at the end. Only the mode and limit cases also clear the
        // container.
        if (hawAdPosition != null) {
            when {
                !isModeAllowed(hawAdPosition) -> {
                    log("${hawAdPosition.name} check mode no show ad")
                    container?.removeAllViews()
                }
                isAdLimited() -> {
                    container?.removeAllViews()
                }
                // ads are shown only while the activity is resumed
                activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) -> {
                    // Every resumed path returns early from this branch, so the callback call at
                    // the end of the method is skipped; inside it, the callback only runs where a
                    // branch calls it.
                    when (hawAdPosition) {
                        HawAdPosition.LOADING -> {
                            // The stored ad must be an AppOpenAd; any other or missing ad makes
                            // the caller continue immediately through callback.
                            val ad = hawAdPosition.ad
                            val admob = ad?.admob
                            if (ad != null && admob != null && admob is AppOpenAd) {
                                admob.run {
                                    // Both listeners are attached before show(activity) so that no
                                    // full-screen or paid event is missed; the callback reaches
                                    // the caller through CachedAdShowCallback.
                                    fullScreenContentCallback =
                                        CachedAdShowCallback(hawAdPosition, ad, callback)
                                    onPaidEventListener =
                                        AdFillFromSourceAction(
                                            hawAdPosition,
                                            ad,
                                            admob
                                        )
                                    // start() is called on the position just before the ad is
                                    // shown.
                                    hawAdPosition.start()
                                    show(activity)
                                }
                            } else {
                                callback()
                            }
                        }
                        HawAdPosition.HOME -> {
                            // Shows are throttled per show key. For example, if the last show was
                            // at 100000 ms and it is now 110000 ms, the difference of 10000 is not
                            // above 12000, so nothing is shown and nothing is reloaded.
                            val oldTime =
                                hawAdPosition.showTime[hawAdPosition.show]
                            // check the ad show time interval
                            if (oldTime == null || (System.currentTimeMillis() - oldTime > 12000)) {
                                // When no ad is stored, or the ad is not a NativeAd, the container
                                // keeps its current content.
                                hawAdPosition.ad?.apply {

                                    val admob = this.admob
                                    if (admob != null && admob is NativeAd) {
                                        admob.run {
                                            // The paid-event listener is attached to the native ad
                                            // before it is rendered.
                                            setOnPaidEventListener(
                                                AdLoadWithTimeout(
                                                    hawAdPosition,
                                                    this@apply,
                                                    admob
                                                )
                                            )
                                            hawAdPosition.start()
                                            container?.removeAllViews()
                                            // Inflating with a null parent returns the layout's
                                            // root view itself. That root must be a NativeAdView
                                            // or the cast below throws.
                                            activity.layoutInflater.inflate(
                                                R.layout.haw_ad_native,
                                                null
                                            ).apply {
                                                val rootView = this as NativeAdView
                                                val titleTV =
                                                    rootView.findViewById<TextView>(R.id.text_title)
                                                val callTV =
                                                    rootView.findViewById<View>(R.id.text_action)
                                                val bodyTV =
                                                    rootView.findViewById<View>(R.id.text_content)
                                                val iconIV = rootView.findViewById<View>(R.id.ad_img)
                                                // The asset views are registered before setNativeAd
                                                // so that they are known when the ad is bound. The
                                                // layout's action view must be a TextView and its
                                                // icon view an ImageView for the casts below.
                                                rootView.callToActionView = callTV
                                                rootView.bodyView = bodyTV
                                                rootView.iconView = iconIV
                                                // A missing asset hides its view with INVISIBLE
                                                // rather than GONE, so the layout keeps its space.
                                                if (admob.callToAction == null) {
                                                    rootView.callToActionView?.visibility =
                                                        View.INVISIBLE
                                                } else {
                                                    rootView.callToActionView?.visibility =
                                                        View.VISIBLE
                                                    (rootView.callToActionView as TextView).text =
                                                        admob.callToAction
                                                }
                                                if (admob.icon == null) {
                                                    rootView.iconView?.visibility =
                                                        View.INVISIBLE
                                                } else {
                                                    // The adNative flag from the config decides whether
                                                    // the icon, headline and body views are enabled.
                                                    rootView.iconView!!.isEnabled =
                                                        getConfig().adNative
                                                    (rootView.iconView as ImageView).setImageDrawable(
                                                        admob.icon?.drawable
                                                    )
                                                    (rootView.iconView as ImageView).visibility = View.VISIBLE
                                                }
                                                // The headline view is registered only when a
                                                // headline exists; without one, the title TextView
                                                // keeps its layout text.
                                                if (admob.headline != null) {
                                                    titleTV.text = admob.headline
                                                    rootView.headlineView = titleTV
                                                    rootView.headlineView!!.isEnabled =
                                                        getConfig().adNative
                                                }
                                                if (admob.body == null) {
                                                    rootView.bodyView?.visibility = View.INVISIBLE
                                                } else {
                                                    rootView.bodyView!!.isEnabled =
                                                        getConfig().adNative
                                                    rootView.bodyView?.visibility = View.VISIBLE
                                                    (rootView.bodyView as TextView).text =
                                                        admob.body
                                                }
                                                // Binding comes after all asset views are set up,
                                                // and the view is added to the container only after
                                                // that.
                                                rootView.setNativeAd(admob)
                                                container?.addView(rootView)
                                            }
                                            // Once the ad is on screen, the show is recorded and
                                            // the used cache is dropped, and a new load is started
                                            // at once so the next show has an ad ready.
                                            hawAdPosition.show()
                                            hawAdPosition.adCaches.remove(this@apply)
                                            log("${hawAdPosition.name} used one cache,immediately load ad")
                                            loadAds(hawAdPosition)
                                        }

                                    }
                                }
                            } else {
                                log("${hawAdPosition.show} 12 seconds no show ad")
                            }
                        }
                        HawAdPosition.RESULT -> {
                            // RESULT repeats the HOME rendering step for step, including the 12000
                            // ms throttle, so a change to one branch needs to be made in the other
                            // as well.
                            val oldTime =
                                hawAdPosition.showTime[hawAdPosition.show]
                            // check the ad show time interval
                            if (oldTime == null || (System.currentTimeMillis() - oldTime > 12000)) {
                                hawAdPosition.ad?.apply {

                                    val admob = this.admob
                                    if (admob != null && admob is NativeAd) {
                                        admob.run {
                                            setOnPaidEventListener(
                                                AdLoadWithTimeout(
                                                    hawAdPosition,
                                                    this@apply,
                                                    admob
                                                )
                                            )
                                            hawAdPosition.start()
                                            container?.removeAllViews()
                                            activity.layoutInflater.inflate(
                                                R.layout.haw_ad_native,
                                                null
                                            ).apply {
                                                val rootView = this as NativeAdView
                                                val titleTV =
                                                    rootView.findViewById<TextView>(R.id.text_title)
                                                val callTV =
                                                    rootView.findViewById<View>(R.id.text_action)
                                                val bodyTV =
                                                    rootView.findViewById<View>(R.id.text_content)
                                                val iconIV = rootView.findViewById<View>(R.id.ad_img)
                                                rootView.callToActionView = callTV
                                                rootView.bodyView = bodyTV
                                                rootView.iconView = iconIV
                                                if (admob.callToAction == null) {
                                                    rootView.callToActionView?.visibility =
                                                        View.INVISIBLE
                                                } else {
                                                    rootView.callToActionView?.visibility =
                                                        View.VISIBLE
                                                    (rootView.callToActionView as TextView).text =
                                                        admob.callToAction
                                                }
                                                if (admob.icon == null) {
                                                    rootView.iconView?.visibility =
                                                        View.INVISIBLE
                                                } else {
                                                    rootView.iconView!!.isEnabled =
                                                        getConfig().adNative
                                                    (rootView.iconView as ImageView).setImageDrawable(
                                                        admob.icon?.drawable
                                                    )
                                                    (rootView.iconView as ImageView).visibility = View.VISIBLE
                                                }
                                                if (admob.headline != null) {
                                                    titleTV.text = admob.headline
                                                    rootView.headlineView = titleTV
                                                    rootView.headlineView!!.isEnabled =
                                                        getConfig().adNative
                                                }
                                                if (admob.body == null) {
                                                    rootView.bodyView?.visibility = View.INVISIBLE
                                                } else {
                                                    rootView.bodyView!!.isEnabled =
                                                        getConfig().adNative
                                                    rootView.bodyView?.visibility = View.VISIBLE
                                                    (rootView.bodyView as TextView).text =
                                                        admob.body
                                                }
                                                rootView.setNativeAd(admob)
                                                container?.addView(rootView)
                                            }
                                            hawAdPosition.show()
                                            hawAdPosition.adCaches.remove(this@apply)
                                            log("${hawAdPosition.name} used one cache,immediately load ad")
                                            loadAds(hawAdPosition)
                                        }

                                    }
                                }
                            } else {
                                log("${hawAdPosition.show} 12 seconds no show ad")
                            }
                        }
                        else -> {
                            // This branch covers INTERS, the last remaining position, and shows
                            // only an InterstitialAd.
                            val ad = hawAdPosition.ad
                            val admob = ad?.admob
                            if (ad != null && admob != null && admob is InterstitialAd) {
                                admob.run {
                                    // As with the app open ad, the callback reaches the caller
                                    // through the full-screen content callback, here
                                    // CachedAdDisplayCallback.
                                    fullScreenContentCallback =
                                        CachedAdDisplayCallback(hawAdPosition, ad, callback)
                                    onPaidEventListener =
                                        AdFillWithCacheAction(
                                            hawAdPosition,
                                            ad,
                                            admob
                                        )
                                    hawAdPosition.start()
                                    show(activity)
                                }
                            } else {
                                // With no usable interstitial, the caller continues at once.
                                callback()
                            }
                        }
                    }
                    // The early return keeps the final callback from running a second time after a
                    // branch has already handled it.
                    return
                }
            }
        }
        // Reached for a null position, a blocked mode, the limit, or an activity below RESUMED.
        callback()
    }

    @JvmStatic
    fun getClickCount(): Int {
        // isAdLimited compares these stored counts with the adClick and adShow values from the
        // config.
        return HawApplication.kv.decodeInt("click_number")
    }

    @JvmStatic
    fun getShowCount(): Int {
        return HawApplication.kv.decodeInt("show_number")
    }

    // save the money for upload
    fun saveAdMoney(money: Double) {
        // Overwrites the stored total: recordAdRevenue stores 0.0 here after uploading and the
        // running sum otherwise.
        HawApplication.kv.encode("ad_money", money)
    }

    @JvmStatic
    fun recordAdRevenue(
        adValue: AdValue,
        hawAdPosition: HawAdPosition,
    ) {
        // AdValue reports revenue in micros of the currency, so dividing by one million gives
        // whole units. For example, 2500 micros becomes 0.0025.
        val adMoney = adValue.let {
            ((it.valueMicros) / 1_000_000.0)
        }
        log(" ${hawAdPosition.show} ad money:$adMoney")
        // The new value is added to the unsent amount stored earlier.
        val adMoneyAll = HawApplication.kv.decodeDouble("ad_money") + adMoney
        when {
            // record to facebook
            adMoneyAll >= 0.01 -> {
                log("ad money all:$adMoneyAll，upload facebook")
                // The purchase logged is the whole accumulated amount, not just this event. For
                // example, 0.008 already stored plus 0.0025 gives 0.0105, which reaches 0.01, so
                // 0.0105 is logged. Currency.getInstance throws for a code it does not recognise.
                AppEventsLogger.newLogger(HawApplication.app)
                    .logPurchase(
                        BigDecimal(adMoneyAll),
                        Currency.getInstance(adValue.currencyCode)
                    )
                // After upload the stored total is reset to zero so the same revenue is not
                // reported twice.
                0.0
            }
            // save ad money wait to upload
            else -> {
                log("ad money all:$adMoneyAll")
                // Totals under 0.01 are kept and carried over to the next revenue event.
                adMoneyAll
            }
        }.apply {
            // The result of the when, either 0.0 or the carried total, is what gets saved.
            saveAdMoney(this)
        }
    }
}
