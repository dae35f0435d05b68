/*
 * setReferrerUserMode stores the given flag under referrer_user_mode in the app key-value store;
 * the client and code fields are shared static state.
 */
package com.common.basetools.vpn.app;

import com.android.installreferrer.api.InstallReferrerClient;

public final class ReferrerHelper {
    public static InstallReferrerClient referrerClient;
    public static int referrerCode;

    public static void setReferrerUserMode(boolean userMode) {
        HawApplication.AppHolder.getKvStore().encode("referrer_user_mode", userMode);
    }
}
