/*
 * Ad-load callback that turns the AppOpenAd.load outcome into a HawAdCache and resumes the waiting
 * coroutine with it. Both failure and success resume, so the suspended caller gets a value in
 * either case rather than an exception.
 */
package com.common.basetools.vpn.app;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import kotlinx.coroutines.CancellableContinuation;

public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final CancellableContinuation<HawAdCache> $callback;
    public final HawAd $hawAd;

    public AppOpenLoadCallback(CancellableContinuation<? super HawAdCache> cancellableContinuation, HawAd hawAd) {
        this.$callback = (CancellableContinuation<HawAdCache>) cancellableContinuation;
        this.$hawAd = hawAd;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Failure yields an empty entry: no ad, loaded flag false, timestamp 0.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, null, false, 0L);
        AppOpenCallbackErrorLogger appOpenCallbackErrorLogger = AppOpenCallbackErrorLogger.instance;
        this.$callback.resume(hawAdCache, appOpenCallbackErrorLogger);
    }

    @Override
    public final void onAdLoaded(AppOpenAd appOpenAd) {
        // Success stores the ad, loaded flag true and the current time as its load timestamp.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, appOpenAd, true, System.currentTimeMillis());
        AppOpenErrorLogger appOpenErrorLogger = AppOpenErrorLogger.instance;
        this.$callback.resume(hawAdCache, appOpenErrorLogger);
    }
}
