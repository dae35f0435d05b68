/*
 * Ad-load callback that turns the InterstitialAd.load outcome into a HawAdCache and resumes the
 * waiting coroutine with it. Failure and success both resume, so the caller never stays suspended
 * on a finished load and sees the outcome only through the loaded flag and the ad field.
 */
package com.common.basetools.vpn.app;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlinx.coroutines.CancellableContinuation;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final CancellableContinuation<HawAdCache> $callback;
    public final HawAd $hawAd;

    public InterstitialLoadCallback(CancellableContinuation<? super HawAdCache> cancellableContinuation, HawAd hawAd) {
        this.$callback = (CancellableContinuation<HawAdCache>) cancellableContinuation;
        this.$hawAd = hawAd;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Failure yields an empty entry for the same HawAd: no ad, loaded flag false, timestamp 0.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, null, false, 0L);
        InterstitialCallbackErrorLogger interstitialCallbackErrorLogger = InterstitialCallbackErrorLogger.instance;
        this.$callback.resume(hawAdCache, interstitialCallbackErrorLogger);
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        // Success stores the loaded ad, loaded flag true and the current time as its load
        // timestamp.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, interstitialAd, true, System.currentTimeMillis());
        InterstitialErrorLogger interstitialErrorLogger = InterstitialErrorLogger.instance;
        this.$callback.resume(hawAdCache, interstitialErrorLogger);
    }
}
