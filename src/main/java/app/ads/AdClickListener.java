package app.ads;

import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Forwards clicks and closes to the position; on a load error it resumes the waiting coroutine
 * instead of leaving it suspended.
 */
public final class AdClickListener extends j4.c_2 {
    public final CancellableContinuation<HawAdCache> cacheConsumer;
    public final HawAd ad;
    public final HawAdPosition position;

    public AdClickListener(CancellableContinuationImpl<HawAdCache> cacheConsumer, HawAd ad, HawAdPosition position) {
        super();
        this.cacheConsumer = cacheConsumer;
        this.ad = ad;
        this.position = position;
    }

    @Override
    public final void F() {
        this.position.click();
    }

    @Override
    public final void a() {
        this.position.close();
    }

    @Override
    public final void b(j4.k_2 error) {
        // The error entry has no ad, false and time 0.
        HawAdCache cache = new HawAdCache(this.ad, null, false, 0L);
        Function1 onError = (Function1) IgnoreErrorAdAction.INSTANCE;
        this.cacheConsumer.resume(cache, onError);
    }
}
