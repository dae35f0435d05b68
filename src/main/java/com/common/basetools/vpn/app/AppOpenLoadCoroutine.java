package com.common.basetools.vpn.app;

import android.os.RemoteException;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.google.android.gms.internal.ads.ck;
import com.google.android.gms.internal.ads.gf;
import com.google.android.gms.internal.ads.h30;
import com.google.android.gms.internal.ads.ml;
import com.google.android.gms.internal.ads.wt;
import com.google.android.gms.internal.ads.y20;

import j5.l_2;

import q4.c4_2;
import q4.d4_2;
import q4.k0;
import q4.k2_2;
import q4.n_2;
import q4.r_2;

import qa.p_2;

import za.z_2;

@ma.e_2(c = "com.common.basetools.vpn.app.HawAdLoadManager$open$2$1", f = "HawAdLoadManager.kt", l = {}, m = "invokeSuspend")
public final class AppOpenLoadCoroutine extends ma.g_2 implements p_2 {
    public final za.g_2<HawAdCache> $callback;
    public final HawAd $hawAd;

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((AppOpenLoadCoroutine) (Object) create((z_2) coroutineScope, (ka.d_2) continuation)).invokeSuspend(ha.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e.a_2.h(obj);
        final HawApplication hawApplication = HawApplication.instance;
        final HawApplication app = HawApplication.AppHolder.getApp();
        HawAd hawAd = this.$hawAd;
        String id = hawAd.getId();
        j4.e_2.a_2 builder = new j4.e_2.a_2();
        j4.e_2 adRequest = new j4.e_2(builder);
        AppOpenLoadCallback callback = new AppOpenLoadCallback(this.$callback, hawAd);
        // Fails early if the unit id is null or if the call is not on the main UI thread.
        l_2.i(id, "adUnitId cannot be null.");
        l_2.d("#008 Must be called on the main UI thread.");
        ck.b(app);
        // When both flags are on, the load runs on a background executor and this coroutine
        // returns at once.
        if (((Boolean) ml.d.d()).booleanValue()) {
            if (((Boolean) r_2.d.c.a(ck.G8)).booleanValue()) {
                y20.b.execute(new l4.b_2(app, id, adRequest, callback));
                return ha.i_2.a;
            }
        }
        k2_2 request = adRequest.a;
        wt adapterCreator = new wt();
        try {
            d4_2 adSize = d4_2.z();
            n_2 adManager = q4.p_2.f.b;
            adManager.getClass();
            k0 loader = (k0) new q4.g_2(adManager, app, adSize, id, adapterCreator).d(app, false);
            if (loader == null) {
                return ha.i_2.a;
            }
            // The listener is attached before the request goes out, so callback is in place when
            // the result comes back.
            loader.D3(new gf(callback, id));
            loader.t3(c4_2.a(app, request));
        } catch (RemoteException ex) {
            h30.f("#007 Could not call remote method.", ex);
        }
        return ha.i_2.a;
    }

    public AppOpenLoadCoroutine(HawAd hawAd, za.g_2<? super HawAdCache> cancellableContinuation, ka.d_2<? super AppOpenLoadCoroutine> continuation) {
        super(2, (ka.d_2) continuation);
        this.$hawAd = hawAd;
        this.$callback = (za.g_2<HawAdCache>) cancellableContinuation;
    }

    @Override
    public final ka.d_2<ha.i_2> create(Object obj, ka.d_2<?> continuation) {
        return (ka.d_2<ha.i_2>) (ka.d_2) new AppOpenLoadCoroutine(this.$hawAd, this.$callback, (ka.d_2) continuation);
    }
}
