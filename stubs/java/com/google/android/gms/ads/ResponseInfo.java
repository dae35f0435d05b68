// Stand-in for the Google Mobile Ads SDK (not served): names the stand-in as the adapter that served the ad.
package com.google.android.gms.ads;

public class ResponseInfo {
    private static final String ADAPTER = "stubs.AdStandIn";

    public String getMediationAdapterClassName() {
        return ADAPTER;
    }
}
