// Test-side host set-up: starts the replacement servers and makes the Play Store's install-referrer service
// (stubs.PlayStoreReferrerService) resolvable and bindable in Robolectric. It is a shadow of Application
// (robolectric.properties), so it runs when the app's onCreate calls super.onCreate(), before the app's start work.
package com.hawold.ufo.pinkvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import app.ads.ActivityTracker;
import com.common.basetools.vpn.app.CloakUtils;
import com.common.basetools.vpn.app.ReferrerHelper;
import com.common.basetools.vpn.app.VpnController;
import com.common.basetools.vpn.entity.HawAdPosition;
import com.common.basetools.vpn.ippool.HawServerPoolManager;
import de.blinkt.openvpn.core.OpenVPNService;
import kotlinx.coroutines.Job;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import stubs.PlayStoreReferrerService;
import stubs.ReplacementServer;

@Implements(Application.class)
public class StubHost extends ShadowApplication {
    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final ComponentName REFERRER = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    /** How many requests the replacement servers had received when this app started. */
    static int firstRequest;

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        // The tests' apps share one JVM: the app's static state is set back as a new process has it.
        OpenVPNService.stop();
        ActivityTracker.activities.clear();
        ActivityTracker.startedCount = 0;
        ActivityTracker.returnedFromBackground = false;
        ActivityTracker.startScreenPending = true;
        ActivityTracker.coldStart = false;
        VpnController.connected = false;
        VpnController.running = true;
        VpnController.autoReconnect = true;
        VpnController.selectedServer = null;
        VpnController.statusCallback = null;
        VpnController.adHelper = null;
        for (HawAdPosition position : HawAdPosition.values()) {
            position.getAdCaches().clear();
            position.setJob(null);
            position.getShowTime().clear();
            position.setShow(position.name());
        }
        ReferrerHelper.referrerCode = 0;
        // The previous app's cloak and pool loops end with its process, so they write nothing into this app.
        for (Job job : new Job[] {CloakUtils.scope, HawServerPoolManager.job}) {
            if (job != null) {
                job.cancel(null);
            }
        }
        CloakUtils.cloakCount = 0;
        HawServerPoolManager.retryCount = 0;
        HawServerPoolManager.enabled = false;
        ReplacementServer.start();
        firstRequest = ReplacementServer.requests().size();
        PackageInfo vending = new PackageInfo();
        vending.packageName = REFERRER.getPackageName();
        vending.setLongVersionCode(80837300);
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(vending);
        packageManager.addServiceIfNotPresent(REFERRER);
        packageManager.addIntentFilterForService(REFERRER, new IntentFilter(ACTION));
        // As on a device, unbinding does not report the service as disconnected.
        setUnbindServiceCallsOnServiceDisconnected(false);
        setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(REFERRER), REFERRER, new PlayStoreReferrerService(application));
    }
}
