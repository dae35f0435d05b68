/*
 * Holds cloak flags in the app key-value store and builds the query string for a request carrying
 * device and app identifiers. applyCloakState records the result of such a request and
 * buildQueryString assembles its parameters. The scope and cloakCount fields are static state no
 * method in this class uses.
 */
package com.common.basetools.vpn.app;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import device.DeviceIds;

import kotlinx.coroutines.Job;

public final class CloakUtils {
    public static Job scope;
    public static int cloakCount;

    public static final void applyCloakState(String result) {
        // cloak_end becomes true for any non-empty result; an empty result sets it false and
        // leaves cloak_mode unchanged.
        HawApplication.AppHolder.getKvStore().encode("cloak_end", result.length() > 0);
        if (HawApplication.AppHolder.getKvStore().decodeBool("cloak_end", false)) {
            // cloak_mode is true unless the result contains sorb, so "xsorbx" stores false and
            // "abc" stores true.
            HawApplication.AppHolder.getKvStore().encode("cloak_mode", !result.contains("sorb"));
        }
    }

    public static final String buildQueryString() throws UnsupportedEncodingException {
        // String values are URL-encoded as UTF-8, while the timestamp, SDK_INT and UUID are
        // appended as they are; the random UUID makes every string differ.
        String encodedId = URLEncoder.encode(DeviceIds.getInstall_id(), "UTF-8");
        long currentTimeMillis = System.currentTimeMillis();
        String encodedModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        String encodedPackageName = URLEncoder.encode(HawApplication.AppHolder.getApp().getPackageName(), "UTF-8");
        String queryStringBuilder = "?phosphor=" +
                encodedId +
                "&appease=" +
                currentTimeMillis +
                "&spyglass=" +
                encodedModel +
                "&thorny=" +
                encodedPackageName +
                "&bleach=" +
                URLEncoder.encode(Build.VERSION.SDK, "UTF-8") +
                "&inscribe=" +
                URLEncoder.encode(DeviceIds.getDeviceId(), "UTF-8") +
                "&ninebark=" +
                URLEncoder.encode(DeviceIds.getSerial(), "UTF-8") +
                "&disturb=" +
                "proviso" +
                "&brussels=" +
                URLEncoder.encode("1.2.0", "UTF-8") +
                "&leo=" +
                Build.VERSION.SDK_INT +
                "&mucilage=" +
                UUID.randomUUID().toString();
        return queryStringBuilder;
    }
}
