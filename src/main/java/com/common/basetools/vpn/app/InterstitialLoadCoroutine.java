/*
 * Coroutine body that starts an interstitial ad request for one HawAd and leaves completion to
 * InterstitialLoadCallback. It carries the outer CancellableContinuation $callback so the callback
 * resumes the suspended caller with a HawAdCache once the SDK reports back. invokeSuspend returns
 * Unit right after issuing the load, and create copies both captured values into a new instance
 * for each run.
 */
package com.common.basetools.vpn.app;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CancellableContinuation;

@DebugMetadata(c = "com.common.basetools.vpn.app.HawAdLoadManager$inter$2$1", f = "HawAdLoadManager.kt", l = {}, m = "invokeSuspend")
public final class InterstitialLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CancellableContinuation<HawAdCache> $callback;
    public final HawAd $hawAd;


    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Each invocation goes through create, so the captured ad and continuation are reused
        // while the coroutine state is new.
        return ((InterstitialLoadCoroutine) (Object) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure passed in as the resume value, so no load starts in that case.
        ResultKt.throwOnFailure(obj);
        HawApplication app = HawApplication.AppHolder.getApp();
        HawAd hawAd = this.$hawAd;
        String id = hawAd.getId();
        // A default request with no extras, built for each load.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback callback = new InterstitialLoadCallback(this.$callback, hawAd);
        // Returns at once; the result arrives only through the callback, which resumes $callback.
        InterstitialAd.load(app, id, adRequest, callback);
        return Unit.INSTANCE;
    }

    public InterstitialLoadCoroutine(HawAd hawAd, CancellableContinuation<? super HawAdCache> cancellableContinuation, Continuation<? super InterstitialLoadCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.$hawAd = hawAd;
        this.$callback = (CancellableContinuation<HawAdCache>) cancellableContinuation;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new InterstitialLoadCoroutine(this.$hawAd, this.$callback, (Continuation) continuation);
    }
}
