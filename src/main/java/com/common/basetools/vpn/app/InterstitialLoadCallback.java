package com.common.basetools.vpn.app;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;

public final class InterstitialLoadCallback extends t4.b_2 {
    public final za.g_2<HawAdCache> $callback;
    public final HawAd $hawAd;

    public InterstitialLoadCallback(za.g_2<? super HawAdCache> cancellableContinuation, HawAd hawAd) {
        this.$callback = (za.g_2<HawAdCache>) cancellableContinuation;
        this.$hawAd = hawAd;
    }

    @Override
    public final void r(j4.k_2 loadAdError) {
        // A failure still resumes the caller, with no ad, false and time 0, so nobody waits
        // forever on an error.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, null, false, 0L);
        za.g_2<HawAdCache> cancellableContinuation = this.$callback;
        InterstitialCallbackErrorLogger interstitialCallbackErrorLogger = InterstitialCallbackErrorLogger.instance;
        cancellableContinuation.e(hawAdCache, interstitialCallbackErrorLogger);
    }

    @Override
    public final void t(Object obj) {
        t4.a_2 interstitialAd = (t4.a_2) obj;
        // The ad is stored with its load time in milliseconds, so its age can be measured later.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, interstitialAd, true, System.currentTimeMillis());
        za.g_2<HawAdCache> cancellableContinuation = this.$callback;
        InterstitialErrorLogger interstitialErrorLogger = InterstitialErrorLogger.instance;
        cancellableContinuation.e(hawAdCache, interstitialErrorLogger);
    }
}
