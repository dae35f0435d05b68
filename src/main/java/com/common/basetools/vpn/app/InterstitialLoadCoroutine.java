package com.common.basetools.vpn.app;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;

import qa.p_2;

import za.z_2;

/**
 * Suspend lambda body. It never suspends and returns at once; the load result reaches the caller
 * only through $callback.
 */
@ma.e_2(c = "com.common.basetools.vpn.app.HawAdLoadManager$inter$2$1", f = "HawAdLoadManager.kt", l = {}, m = "invokeSuspend")
public final class InterstitialLoadCoroutine extends ma.g_2 implements p_2 {
    public final za.g_2<HawAdCache> $callback;
    public final HawAd $hawAd;


    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((InterstitialLoadCoroutine) (Object) create((z_2) coroutineScope, (ka.d_2) continuation)).invokeSuspend(ha.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e.a_2.h(obj);
        HawApplication hawApplication = HawApplication.instance;
        HawApplication app = HawApplication.AppHolder.getApp();
        HawAd hawAd = this.$hawAd;
        String id = hawAd.getId();
        j4.e_2.a_2 builder = new j4.e_2.a_2();
        j4.e_2 adRequest = new j4.e_2(builder);
        t4.b_2 callback = new InterstitialLoadCallback(this.$callback, hawAd);
        // Starts the load and returns. InterstitialLoadCallback later resumes $callback with a
        // HawAdCache whether the load succeeds or fails.
        t4.a_2.b(app, id, adRequest, callback);
        return ha.i_2.a;
    }

    public InterstitialLoadCoroutine(HawAd hawAd, za.g_2<? super HawAdCache> cancellableContinuation, ka.d_2<? super InterstitialLoadCoroutine> continuation) {
        super(2, (ka.d_2) continuation);
        this.$hawAd = hawAd;
        this.$callback = (za.g_2<HawAdCache>) cancellableContinuation;
    }

    @Override
    public final ka.d_2<ha.i_2> create(Object obj, ka.d_2<?> continuation) {
        return (ka.d_2<ha.i_2>) (ka.d_2) new InterstitialLoadCoroutine(this.$hawAd, this.$callback, (ka.d_2) continuation);
    }
}
