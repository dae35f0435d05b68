/*
 * Ad listener paired with a native-ad load. Clicks and closes go to the ad position's counters,
 * and a load failure resumes the waiting continuation with an empty cache.
 */
package app.ads;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class AdClickListener extends AdListener {
    public final CancellableContinuation<HawAdCache> cacheConsumer;
    public final HawAd ad;
    public final HawAdPosition position;

    public AdClickListener(CancellableContinuation<HawAdCache> cacheConsumer, HawAd ad, HawAdPosition position) {
        super();
        this.cacheConsumer = cacheConsumer;
        this.ad = ad;
        this.position = position;
    }

    @Override
    public final void onAdClicked() {
        this.position.click();
    }

    @Override
    public final void onAdClosed() {
        this.position.close();
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // A cache with no native ad, a false flag and a zero time lets the waiting caller go on
        // after a failure instead of staying suspended.
        HawAdCache cache = new HawAdCache(this.ad, null, false, 0L);
        Function1 onError = (Function1) IgnoreErrorAdAction.INSTANCE;
        this.cacheConsumer.resume(cache, onError);
    }
}
