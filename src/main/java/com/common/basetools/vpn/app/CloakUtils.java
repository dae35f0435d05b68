package com.common.basetools.vpn.app;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import ya.l_2;

import za.n1_2;

public final class CloakUtils {
    public static n1_2 scope;
    public static int cloakCount;

    /**
     * A non-empty string sets cloak_end true. An empty string sets it false and leaves cloak_mode
     * as it was.
     */
    public static final void applyCloakState(String alpacas) {
        boolean alpaca = alpacas.length() > 0;
        HawApplication hawApplication = HawApplication.instance;
        HawApplication.AppHolder.getKvStore().m("cloak_end", alpaca);
        // This reads back the value just written, so this branch runs only for a non-empty string.
        if (HawApplication.AppHolder.getKvStore().a("cloak_end", false)) {
            HawApplication.AppHolder.getKvStore().m("cloak_mode", l_2.D(alpacas, "sorb") ^ true);
        }
    }

    /**
     * No two results are the same, because each one carries the current time and a fresh random
     * UUID.
     */
    public static final String buildQueryString() throws UnsupportedEncodingException {
        String encodedId = q2.a_2.a(q2.a_2.c());
        long currentTimeMillis = System.currentTimeMillis();
        String encodedModel = q2.a_2.a(Build.MODEL);
        HawApplication hawApplication = HawApplication.instance;
        String encodedPackageName = q2.a_2.a(HawApplication.AppHolder.getApp().getPackageName());
        String queryStringBuilder = "?phosphor=" +
                encodedId +
                "&appease=" +
                currentTimeMillis +
                "&spyglass=" +
                encodedModel +
                "&thorny=" +
                encodedPackageName +
                "&bleach=" +
                q2.a_2.a(Build.VERSION.SDK) +
                "&inscribe=" +
                q2.a_2.a(q2.a_2.d()) +
                "&ninebark=" +
                q2.a_2.a(q2.a_2.b()) +
                "&disturb=" +
                "proviso" +
                "&brussels=" +
                q2.a_2.a("1.2.0") +
                "&leo=" +
                Build.VERSION.SDK_INT +
                "&mucilage=" +
                UUID.randomUUID().toString();
        return queryStringBuilder;
    }
}
