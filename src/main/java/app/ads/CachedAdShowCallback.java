/*
 * Callback for showing a cached full-screen ad. It counts the show, drops that cache from the
 * position and triggers a reload through AdManager. It also forwards clicks and dismissals to the
 * position, and runs the optional onDismiss on a dismissal or a failed show.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.common.basetools.vpn.app.AdManager;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CachedAdShowCallback extends FullScreenContentCallback {
    public final HawAdPosition position;
    public final HawAdCache cache;
    public final Function0<Unit> onDismiss;

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failed show only runs onDismiss and does not touch the position.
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
        // The position is closed before onDismiss runs, so the follow-up step sees the updated
        // counters.
        this.position.close();
        Function0<Unit> var10000 = this.onDismiss;
        if (var10000 != null) {
            var10000.invoke();
        }

    }

    @Override
    public final void onAdShowedFullScreenContent() {
        this.position.show();
        // Dropping the shown cache from the list keeps the same ad from being picked a second
        // time.
        this.position.getAdCaches().remove(this.cache);
        // one cache was used, load a replacement right away
        AdManager.loadAds(this.position);
    }

    /**
     * onDismiss may be null; both callers of invoke guard against that.
     */
    public CachedAdShowCallback(HawAdPosition position, HawAdCache cache, Function0<Unit> onDismiss) {
        super();
        this.position = position;
        this.cache = (HawAdCache)cache;
        this.onDismiss = onDismiss;
    }

}
