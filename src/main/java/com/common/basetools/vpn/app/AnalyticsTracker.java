/*
 * Sends each analytics event or user property to two places: Firebase Analytics and a private
 * upload through HawTbaPosition. Both methods build a device-info JSON stamped with the current
 * time, tag it under the headwall key, add the payload fields, then upload it with the flag true.
 * The static initializer resolves the Firebase instance once, before either method can run.
 */
package com.common.basetools.vpn.app;

import android.os.Bundle;

import com.common.basetools.vpn.entity.HawTbaPosition;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.Set;

/**
 * Utility class, encapsulating the data track.
 */
public final class AnalyticsTracker {

    public static final FirebaseAnalytics firebaseAnalytics;

    static {
        // fetchAndActivate returns a Task that is not awaited, so config values may not be active
        // yet when events are logged.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
        Objects.requireNonNull(analytics);
        firebaseAnalytics = analytics;
    }

    /**
     * Logs an app event.
     */
    public static void logEvent(Bundle bundle, String event) {
        // firebase
        firebaseAnalytics.logEvent(event, bundle);

        // private
        HawTbaPosition action = HawTbaPosition.FIREBASE;
        JsonObject jsonObject = ReportUtils.buildDeviceInfo(System.currentTimeMillis());

        jsonObject.addProperty("headwall", event);
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            for (String key : set) {
                // getString yields null for non-string values, so a key such as level holding an
                // int is sent as comply&level with a null value.
                String value = bundle.getString(key);
                String filed = "comply&" + key;
                jsonObject.addProperty(filed, value);
            }
        }

        action.uploadData(jsonObject, true);
    }

    /**
     * Sets a user property.
     */
    public static void logUserProperty(String filed, String value) {
        // firebase
        firebaseAnalytics.setUserProperty(filed, value);

        // private
        HawTbaPosition action = HawTbaPosition.USER;
        JsonObject jsonObject = ReportUtils.buildDeviceInfo(System.currentTimeMillis());

        jsonObject.addProperty("headwall", "forbid");
        {
            // The suffix changes the field name, so user_type is uploaded as user_type#shade while
            // Firebase gets the plain name.
            filed = filed.concat("#shade");

            jsonObject.addProperty(filed, value);
        }

        action.uploadData(jsonObject, true);
    }
}
