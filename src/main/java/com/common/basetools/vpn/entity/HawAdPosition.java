/*
 * Gives each ad slot an enum constant that carries its own mutable state: cached ads, show
 * timestamps, a job and a show label. Since each constant exists once, this state is shared by the
 * whole app. getAd and getCaches drop cached ads older than fifty minutes before returning, start
 * logs an event when an ad begins, and show bumps a stored count, records the time and logs a
 * success event. The event for RESULT and INTERS also depends on VpnController.connected and, for
 * INTERS, on the show label.
 */
package com.common.basetools.vpn.entity;

import com.common.basetools.vpn.app.AdManager;
import com.common.basetools.vpn.app.AnalyticsTracker;
import com.common.basetools.vpn.app.HawApplication;
import com.common.basetools.vpn.app.VpnController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlinx.coroutines.Job;

public enum HawAdPosition {
    LOADING,
    HOME,
    RESULT,
    INTERS;

    public static final Companion Companion = new Companion();
    public static final String back = "result_back";
    public static final String home_connect = "home_connect";
    public static final String home_disconnect = "home_disconnect";
    public static final String result_connect = "result_connect";
    public static final String result_disconnect = "result_disconnect";
    private ArrayList<HawAdCache> adCaches;
    private Job job;
    private HashMap<String, Long> showTime;
    private String show;

    public static final class Companion {
        private Companion() {
        }
    }

    {
        // Runs once per constant, so show starts as that constant's name, for example "INTERS";
        // the back check below matches only after setShow("result_back").
        adCaches = new ArrayList<>();
        showTime = new HashMap<>();
        show = name();
    }

    public final void click() {
        // Stores the current count plus one under "click_number"; the follow-up read's result is
        // not used.
        int all = (AdManager.getClickCount() + 1);
        HawApplication.Companion.getKv().putInt("click_number", all);
        AdManager.getClickCount();
    }

    public final void close() {
    }

    /**
     * Returns null when AdManager limits ads or no cached ad is fresh; otherwise the first cached
     * ad, which stays in the list.
     */
    public final HawAdCache getAd() {
        if (AdManager.isAdLimited()) {
            return null;
        } else {
            checkOverTimeAds();
            if (adCaches.isEmpty()) {
                return null;
            } else {
                return adCaches.get(0);
            }
        }
    }

    public final void show() {
        int all = (AdManager.getShowCount() + 1);
        // Stores the show count plus one under "show_number", as click does for clicks.
        HawApplication.Companion.getKv().putInt("show_number", all);
        AdManager.getShowCount();
        String event = "";
        // Keyed by the current label, so after setShow("home_connect") the time is stored under
        // "home_connect".
        showTime.put(show, System.currentTimeMillis());
        switch (this) {
            case LOADING:
                event = "haw_success_1";
                break;
            case HOME:
                event = "haw_success_2";
                break;
            case RESULT:
                if (VpnController.connected) {
                    event = "haw_success_5";
                } else {
                    event = "haw_success_6";
                }
                break;
            case INTERS:
                // The result_back label takes priority over the connection state.
                if (back.equals(show)) {
                    event = "haw_success_7";
                } else if (VpnController.connected) {
                    event = "haw_success_3";
                } else {
                    event = "haw_success_4";
                }
                break;
            default:
                return;
        }
        AnalyticsTracker.logEvent(null, event);
    }

    public final void start() {
        String event = "";
        switch (this) {
            case LOADING:
                event = "haw_start_1";
                break;
            case HOME:
                event = "haw_start_2";
                break;
            case RESULT:
                if (VpnController.connected) {
                    event = "haw_start_5";
                } else {
                    event = "haw_start_6";
                }
                break;
            case INTERS:
                if (back.equals(show)) {
                    event = "haw_start_7";
                } else if (VpnController.connected) {
                    event = "haw_start_3";
                } else {
                    event = "haw_start_4";
                }
                break;
            default:
                return;
        }
        AnalyticsTracker.logEvent(null, event);
    }

    private final void checkOverTimeAds() {
        ArrayList<HawAdCache> arr = new ArrayList<>();
        Iterator iterator = adCaches.iterator();
        while (iterator.hasNext()) {
            HawAdCache ad = (HawAdCache) iterator.next();
            // Keeps an ad only if its age is under 3,000,000 ms, fifty minutes: one cached 49
            // minutes ago, age 2,940,000, stays, and one exactly 50 minutes old goes.
            if (System.currentTimeMillis() - ad.getTime() < getCacheTime()) {
                arr.add(ad);
            }
        }
        // Refilling the same list rather than replacing it keeps lists returned earlier by
        // getAdCaches in step.
        adCaches.clear();
        adCaches.addAll(arr);
    }

    private final long getCacheTime() {
        return 3000000L;
    }

    public final ArrayList<HawAdCache> getAdCaches() {
        return adCaches;
    }

    /**
     * Unlike getAdCaches, this prunes expired ads first.
     */
    public final ArrayList<HawAdCache> getCaches() {
        checkOverTimeAds();
        return adCaches;
    }

    public final Job getJob() {
        return job;
    }

    public final String getShow() {
        return show;
    }

    public final HashMap<String, Long> getShowTime() {
        return showTime;
    }

    public final void setAdCaches(ArrayList<HawAdCache> arrayList) {
        adCaches = arrayList;
    }

    public final void setJob(Job adJob) {
        job = adJob;
    }

    public final void setShow(String str) {
        show = str;
    }

    public final void setShowTime(HashMap<String, Long> hashMap) {
        showTime = hashMap;
    }
}
