package com.common.basetools.vpn.app;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;

public final class AppOpenLoadCallback extends l4.a_2.a_3 {
    public final za.g_2<HawAdCache> $callback;
    public final HawAd $hawAd;

    public AppOpenLoadCallback(za.g_2<? super HawAdCache> cancellableContinuation, HawAd hawAd) {
        this.$callback = (za.g_2<HawAdCache>) cancellableContinuation;
        this.$hawAd = hawAd;
    }

    @Override
    public final void r(j4.k_2 loadAdError) {
        // A failure still resumes the caller, with no ad, false and time 0.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, null, false, 0L);
        za.g_2<HawAdCache> cancellableContinuation = this.$callback;
        AppOpenCallbackErrorLogger appOpenCallbackErrorLogger = AppOpenCallbackErrorLogger.instance;
        cancellableContinuation.e(hawAdCache, appOpenCallbackErrorLogger);
    }

    @Override
    public final void t(Object obj) {
        l4.a_2 appOpenAd = (l4.a_2) obj;
        // The ad is stored with its load time in milliseconds, so its age can be measured later.
        HawAdCache hawAdCache = new HawAdCache(this.$hawAd, appOpenAd, true, System.currentTimeMillis());
        za.g_2<HawAdCache> cancellableContinuation = this.$callback;
        AppOpenErrorLogger appOpenErrorLogger = AppOpenErrorLogger.instance;
        cancellableContinuation.e(hawAdCache, appOpenErrorLogger);
    }
}
