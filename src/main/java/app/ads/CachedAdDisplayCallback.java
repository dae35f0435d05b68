/*
 * Full-screen content callback for a cached ad. A show counts against the position, removes the
 * used cache from the position's list and asks AdManager to load more. Clicks and dismissals
 * update the position, and both a dismissal and a failed show run the optional onDismiss.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.common.basetools.vpn.app.AdManager;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CachedAdDisplayCallback extends FullScreenContentCallback {
    public final HawAdPosition position;
    public final HawAdCache cache;
    public final Function0<Unit> onDismiss;

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failed show only invokes onDismiss and leaves the position counters unchanged.
        Function0<Unit> var10000 = this.onDismiss;
        if (var10000 != null) {
            var10000.invoke();
        }

    }

    @Override
    public final void onAdClicked() {
        this.position.click();
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // close() runs before onDismiss, so the caller goes on only after the counters are
        // updated.
        this.position.close();
        Function0<Unit> var10000 = this.onDismiss;
        if (var10000 != null) {
            var10000.invoke();
        }

    }

    @Override
    public final void onAdShowedFullScreenContent() {
        this.position.show();
        // Removing this exact cache keeps it from being shown again from the position's list.
        this.position.getAdCaches().remove(this.cache);
        // one cache was used, load a replacement right away
        AdManager.loadAds(this.position);
    }

    /**
     * onDismiss may be null; both places that call it check for that first.
     */
    public CachedAdDisplayCallback(HawAdPosition position, HawAdCache cache, Function0<Unit> onDismiss) {
        super();
        this.position = position;
        this.cache = (HawAdCache)cache;
        this.onDismiss = onDismiss;
    }

}
