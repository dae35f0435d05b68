/*
 * Handles the paid event of an interstitial ad. It records revenue for the position, copies the
 * position's show value and the mediation adapter class name into the cached HawAd, then uploads
 * it through AdUploader.
 */
package app.ads;

import com.common.basetools.vpn.app.AdManager;
import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class AdFillWithCacheAction implements OnPaidEventListener {
    public final HawAdPosition position;
    public final HawAdCache cache;
    public final Object source;

    public AdFillWithCacheAction(HawAdPosition position, HawAdCache cache, Object source) {
        super();
        this.position = position;
        this.cache = cache;
        this.source = source;
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        AdManager.recordAdRevenue(adValue, this.position);
        HawAd ad = this.cache.getAd();
        ad.setNippon(this.position.getShow());
        String adSource;
        // The source is cast to InterstitialAd, so this listener fits only an interstitial; a null
        // adapter name is stored as an empty string.
        if ((adSource = ((InterstitialAd) this.source).getResponseInfo().getMediationAdapterClassName()) == null) {
            adSource = "";
        }

        ad.setOppose(adSource);
        AdUploader.uploadAdData(adValue, ad);
    }
}
