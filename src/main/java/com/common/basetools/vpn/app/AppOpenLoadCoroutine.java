/*
 * Coroutine body that starts an app-open ad request for one HawAd and leaves completion to
 * AppOpenLoadCallback. It carries the outer CancellableContinuation $callback so that the
 * callback, not this body, resumes the suspended caller with a HawAdCache. invokeSuspend returns
 * Unit as soon as the load is issued, and create copies both captured values into a fresh instance
 * for each run.
 */
package com.common.basetools.vpn.app;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CancellableContinuation;

@DebugMetadata(c = "com.common.basetools.vpn.app.HawAdLoadManager$open$2$1", f = "HawAdLoadManager.kt", l = {}, m = "invokeSuspend")
public final class AppOpenLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CancellableContinuation<HawAdCache> $callback;
    public final HawAd $hawAd;

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Each invocation goes through create, so the captured ad and continuation are kept while
        // the coroutine state starts fresh.
        return ((AppOpenLoadCoroutine) (Object) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if this body was resumed with a failure, before any load is started.
        ResultKt.throwOnFailure(obj);
        final HawApplication app = HawApplication.AppHolder.getApp();
        HawAd hawAd = this.$hawAd;
        String id = hawAd.getId();
        // A default request with no extras.
        AdRequest adRequest = new AdRequest.Builder().build();
        AppOpenLoadCallback callback = new AppOpenLoadCallback(this.$callback, hawAd);
        // Starts the load and returns; AppOpenLoadCallback later resumes $callback.
        AppOpenAd.load(app, id, adRequest, callback);
        return Unit.INSTANCE;
    }

    public AppOpenLoadCoroutine(HawAd hawAd, CancellableContinuation<? super HawAdCache> cancellableContinuation, Continuation<? super AppOpenLoadCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.$hawAd = hawAd;
        this.$callback = (CancellableContinuation<HawAdCache>) cancellableContinuation;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new AppOpenLoadCoroutine(this.$hawAd, this.$callback, (Continuation) continuation);
    }
}
