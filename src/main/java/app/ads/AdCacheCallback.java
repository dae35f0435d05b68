/*
 * Resumes a suspended native-ad load with a filled HawAdCache as soon as the ad loads, stamped
 * with the current time; the resume's cancellation handler ignores its error.
 */
package app.ads;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.google.android.gms.ads.nativead.NativeAd;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class AdCacheCallback implements NativeAd.OnNativeAdLoadedListener {
    public final CancellableContinuation<HawAdCache> cacheConsumer;
    public final HawAd ad;

    public AdCacheCallback(CancellableContinuation<HawAdCache> cacheConsumer, HawAd ad) {
        this.cacheConsumer = cacheConsumer;
        this.ad = ad;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // The true flag and the current time set a loaded cache apart from the failed one built in
        // AdClickListener, which uses false and 0.
        HawAdCache cache = new HawAdCache(this.ad, nativeAd, true, System.currentTimeMillis());
        Function1 onError = (Function1) IgnoreErrorAction.INSTANCE;
        this.cacheConsumer.resume(cache, onError);
    }
}
