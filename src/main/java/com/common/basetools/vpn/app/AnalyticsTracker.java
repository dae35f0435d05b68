package com.common.basetools.vpn.app;

import android.os.Bundle;

import com.common.basetools.vpn.entity.HawTbaPosition;
import com.google.android.gms.internal.measurement.j2;
import com.google.android.gms.internal.measurement.x1_2;
import com.google.android.gms.internal.measurement.y1_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.Set;

/**
 * Utility class, encapsulating the data track.
 */
public final class AnalyticsTracker {

    public static final FirebaseAnalytics firebaseAnalytics;

    static {
        i3.b_2.i().a();

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics analytics = l7.a_2.a;
        // Double-checked lock on l7.a_2.b, so only one thread ever creates the shared instance.
        if (l7.a_2.a == null) {
            synchronized (l7.a_2.b) {
                if (l7.a_2.a == null) {
                    f7.e_2 firebaseApp = f7.e_2.b();
                    firebaseApp.a();
                    l7.a_2.a = FirebaseAnalytics.getInstance(firebaseApp.a);
                }
            }
        }
        analytics = l7.a_2.a;
        // Class initialisation fails here if no instance was obtained.
        Objects.requireNonNull(analytics);
        firebaseAnalytics = analytics;
    }

    /**
     * Logs an app event.
     */
    public static void logEvent(Bundle bundle, String event) {
        // firebase
        j2 measurement = firebaseAnalytics.a;
        measurement.b(new x1_2(measurement, null, event, bundle, false));

        // private
        HawTbaPosition action = HawTbaPosition.FIREBASE;
        JsonObject jsonObject = ReportUtils.buildDeviceInfo(System.currentTimeMillis());

        jsonObject.addProperty("headwall", event);
        // A null bundle sends only the event name. getString gives null for values that are not
        // strings, so those go up as null.
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            for (String key : set) {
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
        j2 measurement = firebaseAnalytics.a;
        measurement.b(new y1_2(measurement, null, filed, value, false));

        // private
        HawTbaPosition action = HawTbaPosition.USER;
        JsonObject jsonObject = ReportUtils.buildDeviceInfo(System.currentTimeMillis());

        jsonObject.addProperty("headwall", "forbid");
        {
            // The "#shade" suffix goes only on the private upload; Firebase gets the name
            // unchanged.
            filed = filed.concat("#shade");

            jsonObject.addProperty(filed, value);
        }

        action.uploadData(jsonObject, true);
    }
}
