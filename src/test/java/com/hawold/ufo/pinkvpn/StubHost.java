// Test-side host set-up: starts the replacement servers and makes the Play Store's install-referrer service
// (stubs.PlayStoreReferrerService) resolvable and bindable in Robolectric.
package com.hawold.ufo.pinkvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import org.robolectric.shadows.ShadowPackageManager;
import stubs.PlayStoreReferrerService;
import stubs.ReplacementServer;

public class StubHost {
    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final ComponentName REFERRER = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    public static void start(Application app) throws Exception {
        ReplacementServer.start();
        PackageInfo vending = new PackageInfo();
        vending.packageName = REFERRER.getPackageName();
        vending.setLongVersionCode(80837300);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(vending);
        packageManager.addServiceIfNotPresent(REFERRER);
        packageManager.addIntentFilterForService(REFERRER, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(REFERRER), REFERRER, new PlayStoreReferrerService(app));
    }
}
