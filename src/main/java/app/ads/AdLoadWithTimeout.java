/*
 * Records revenue for a native ad's paid event, copies the position's show value and the mediation
 * adapter class name into the cached HawAd, then uploads it through AdUploader.
 */
package app.ads;

import com.common.basetools.vpn.app.AdManager;
import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Paid-event listener for a native ad; the untyped fields hold the position, the cache and the ad.
 */
public final class AdLoadWithTimeout implements OnPaidEventListener {
    public final Object position;
    public final Object cache;
    public final Object ad;

    public AdLoadWithTimeout(Object position, Object cache, Object ad) {
        this.position = position;
        this.cache = cache;
        this.ad = ad;
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        // The fields are untyped, so these casts throw ClassCastException if the listener was
        // built with other types.
        HawAdPosition position = (HawAdPosition) this.position;
        HawAdCache cache = (HawAdCache) this.cache;
        AdManager.recordAdRevenue(adValue, position);
        HawAd ad = cache.getAd();
        ad.setNippon(position.getShow());
        // Unlike the app open and interstitial variants, a null ResponseInfo is allowed here and
        // yields an empty adapter name.
        ResponseInfo responseInfo = ((NativeAd) this.ad).getResponseInfo();
        String adSource = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
        ad.setOppose(adSource == null ? "" : adSource);
        AdUploader.uploadAdData(adValue, ad);
    }

}
