/*
 * Groups HawAd entries into four lists beside two int settings and a boolean, with getters and
 * setters only. All four lists start empty and non-null; the getters return the live lists, so a
 * caller adding to one changes this config, and a setter can replace a list with any value,
 * including null.
 */
package com.common.basetools.vpn.entity;

import java.util.ArrayList;

public final class HawAdConfig {
    private ArrayList<HawAd> adLoading = new ArrayList<>();
    private int adClick;
    private boolean adNative;
    private int adShow;
    private ArrayList<HawAd> adHome;
    private ArrayList<HawAd> adResult;
    private ArrayList<HawAd> adInters;

    public HawAdConfig() {
        adHome = new ArrayList<>();
        adResult = new ArrayList<>();
        adInters = new ArrayList<>();
    }

    public final int getAdClick() {
        return adClick;
    }

    public final ArrayList<HawAd> getAdHome() {
        return adHome;
    }

    public final ArrayList<HawAd> getAdInters() {
        return adInters;
    }

    public final ArrayList<HawAd> getAdLoading() {
        return adLoading;
    }

    public final boolean getAdNative() {
        return adNative;
    }

    public final ArrayList<HawAd> getAdResult() {
        return adResult;
    }

    public final int getAdShow() {
        return adShow;
    }

    public final void setAdClick(int i) {
        adClick = i;
    }

    public final void setAdHome(ArrayList<HawAd> arrayList) {
        adHome = arrayList;
    }

    public final void setAdInters(ArrayList<HawAd> arrayList) {
        adInters = arrayList;
    }

    public final void setAdLoading(ArrayList<HawAd> arrayList) {
        adLoading = arrayList;
    }

    public final void setAdNative(boolean z) {
        adNative = z;
    }

    public final void setAdResult(ArrayList<HawAd> arrayList) {
        adResult = arrayList;
    }

    public final void setAdShow(int i) {
        adShow = i;
    }
}
