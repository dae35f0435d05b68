/*
 * Drives the app's screens under Robolectric: splash to home, connecting with and without VPN
 * consent, disconnecting, picking servers, the result screen's ad, backgrounding and returning,
 * and the checks made before a connect. Each test clicks bound views and waits until a status text
 * or flag settles. It then reads reported events by name and expected count through report.
 * VpnController's static connected, selectedServer and adHelper fields hold the state that the
 * assertions read after the UI has moved on.
 */
package com.hawold.ufo.pinkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import app.databinding.HawResultBinding;
import app.databinding.HawStartBinding;
import app.databinding.HomeActivityBinding;
import com.common.basetools.vpn.app.VpnController;
import com.common.basetools.vpn.ippool.HawServerPoolManager;
import com.common.basetools.vpn.ui.HawHomeActivity;
import com.common.basetools.vpn.ui.HawResultActivity;
import com.common.basetools.vpn.ui.HawServerActivity;
import com.common.basetools.vpn.ui.HawStartActivity;
import com.google.android.gms.ads.nativead.NativeAdView;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ScreensTest extends AppTest {

    /**
     * setup runs create, start and resume, so the binding is ready for clicks when the activity is
     * returned.
     */
    static HawHomeActivity home() {
        return Robolectric.buildActivity(HawHomeActivity.class).setup().get();
    }

    /**
     * The activity keeps its binding under a general type, and the cast exposes the home layout's
     * named views.
     */
    static HomeActivityBinding views(HawHomeActivity home) {
        return (HomeActivityBinding) home.binding;
    }

    /**
     * A null prepare result means VPN permission is already granted, so one click goes straight to
     * connecting with no consent screen.
     */
    static void connect(HawHomeActivity home) throws InterruptedException {
        ShadowVpnService.setPrepareResult(null);
        views(home).connectButton.performClick();
        await("connected screen", () -> "Status:Connected".contentEquals(views(home).statusText.getText()));
    }

    @Test
    public void splashLoadsAdsShowsTheLoadingAdAndOpensHome() throws Exception {
        HawStartActivity splash = Robolectric.buildActivity(HawStartActivity.class).setup().get();
        // peek leaves the started intent queued, so launchNext can still take it.
        await("home opened", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(100, ((HawStartBinding) splash.binding).progressBar.getProgress());
        assertTrue(splash.isFinishing());
        launchNext(splash, HawHomeActivity.class);
        report("haw_cold", 1);
        report("session_start", 1);
        report("haw_success_1", 1);
    }

    @Test
    public void connectShowsTheConnectedStateWithItsTimerAndTheResult() throws Exception {
        HawHomeActivity home = home();
        // A non-null prepare result makes the click start exactly this consent intent instead of
        // connecting.
        Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        views(home).connectButton.performClick();
        assertEquals(consent, shadowOf(home).getNextStartedActivity());
        report("haw_pm", 1);
        // It is cleared before RESULT_OK is delivered, so any later prepare check finds permission
        // granted.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null);
        await("connected once consent is given", () -> "Status:Connected".contentEquals(views(home).statusText.getText()));
        assertTrue(VpnController.connected);
        assertEquals(VpnController.selectedServer.getAddress(), report("haw_link0", 1).get("comply&rot").getAsString());
        HawResultActivity result = launchNext(home, HawResultActivity.class);
        assertEquals("You are very safe right now!", ((HawResultBinding) result.binding).statusText.getText().toString());
        // After three seconds of looper time the timer is matched loosely, 00:00:02 to 00:00:05,
        // because the moment counting began is not pinned down exactly.
        run(3000);
        assertNotEquals("00:00:00", views(home).connectedTime.getText().toString());
        assertTrue(views(home).connectedTime.getText().toString().matches("00:00:0[2-5]"));
    }

    @Test
    public void disconnectStopsTheTunnelAndShowsTheResult() throws Exception {
        HawHomeActivity home = home();
        connect(home);
        // Takes the result screen started by the connect, so the launchNext below finds the one
        // started by the disconnect.
        shadowOf(home).getNextStartedActivity();
        views(home).connectButton.performClick();
        await("disconnected screen", () -> "Status: Waiting for connect…".contentEquals(views(home).statusText.getText()));
        assertFalse(VpnController.connected);
        assertEquals("00:00:00", views(home).connectedTime.getText().toString());
        assertTrue(report("haw_disLink", 1).get("comply&duration").getAsLong() > 0);
        HawResultActivity result = launchNext(home, HawResultActivity.class);
        assertEquals("You have exposed in danger!", ((HawResultBinding) result.binding).statusText.getText().toString());
    }

    @Test
    public void aPickedServerIsShownAndConnectedAndAnotherPickReconnects() throws Exception {
        HawHomeActivity home = home();
        ShadowVpnService.setPrepareResult(null);
        // The first pick connects from idle and the second picks another row while connected. Each
        // must end connected to the picked district, which is why haw_link0 is counted twice.
        for (int pick = 1; pick <= 2; pick++) {
            views(home).serverButton.performClick();
            Intent request = shadowOf(home).getNextStartedActivity();
            HawServerActivity list = Robolectric.buildActivity(HawServerActivity.class, request).setup().get();
            // The list screen sets a bare ListView as its content, so the list is the first child
            // of android.R.id.content.
            ListView servers = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("fast Connect", servers.getAdapter().getItem(0));
            servers.performItemClick(null, pick, pick);
            // The pick ends the list with result code 200, which is handed to home by hand because
            // the two activities are built separately.
            assertEquals(200, shadowOf(list).getResultCode());
            shadowOf(home).receiveResult(request, 200, null);
            String district = (String) servers.getAdapter().getItem(pick);
            assertEquals(district, views(home).serverName.getText().toString());
            await("connected to " + district, () -> VpnController.connected && VpnController.selectedServer.getDistrict().equals(district)
                    && "Status:Connected".contentEquals(views(home).statusText.getText()));
            // Clears the result screen started by this connect, so the next round's
            // getNextStartedActivity returns the server list request.
            shadowOf(home).getNextStartedActivity();
        }
        report("haw_link0", 2);
    }

    @Test
    public void resultShowsItsNativeAdAndBackLeaves() throws Exception {
        HawResultActivity result = Robolectric.buildActivity(HawResultActivity.class).setup().get();
        HawResultBinding views = (HawResultBinding) result.binding;
        assertEquals("You have exposed in danger!", views.statusText.getText().toString());
        // The ad loads asynchronously, and the container's first child becomes a NativeAdView once
        // it is bound.
        await("native ad shown", () -> views.adContainer.getChildAt(0) instanceof NativeAdView);
        assertEquals("Stand-in ad", ((TextView) views.adContainer.findViewById(R.id.text_title)).getText().toString());
        views.backButton.performClick();
        run(500);
        assertTrue(result.isFinishing());
        report("haw_resultBack", 1);
    }

    @Test
    public void backgroundSchedulesTheStopAndReturnCancelsItAndShowsTheSplash() throws Exception {
        ActivityController<HawHomeActivity> home = Robolectric.buildActivity(HawHomeActivity.class).setup();
        home.pause().stop();
        assertTrue(VpnController.adHelper.isActive());
        // With last_active_time a day back and click_number at 5, the return cancels the adHelper
        // job, resets the count to 0 and starts the splash again.
        kv().encode("last_active_time", System.currentTimeMillis() - 86400000L);
        kv().putInt("click_number", 5);
        home.start().resume();
        assertTrue(VpnController.adHelper.isCancelled());
        assertEquals(0, kv().decodeInt("click_number"));
        launchNext(home.get(), HawStartActivity.class);
    }

    @Test
    public void connectNeedsALocalNetworkAndPicksServersByWeight() throws Exception {
        HawHomeActivity home = home();
        ShadowVpnService.setPrepareResult(null);
        // With no active network the click stops at the toast, before any server is chosen.
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        views(home).connectButton.performClick();
        assertEquals("Local network is not turned on.", ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setActiveNetworkInfo(network);
        // Once the pool has loaded it is switched off, so servers come from the file named by
        // remote.config.
        await("pool loaded", () -> HawServerPoolManager.loaded);
        HawServerPoolManager.enabled = false;
        File config = File.createTempFile("remote", ".json");
        System.setProperty("remote.config", config.getPath());
        try {
            // An empty list and a list whose only server has weight 0.0 both leave nothing to
            // pick: the retry toast shows and selectedServer stays null.
            for (String servers : new String[] {"[]", "[{\"address\":\"192.0.2.1\",\"weight\":0.0}]"}) {
                ShadowToast.reset();
                Files.writeString(config.toPath(), "{\"haw_servers\":\"" + base64(servers) + "\"}");
                views(home).connectButton.performClick();
                assertEquals(servers, "Try it agin.", ShadowToast.getTextOfLatestToast());
                assertEquals(null, VpnController.selectedServer);
            }
            // With weights 0.0, 1.0 and 0.0, all of the total of 1.0 sits on the middle entry, so
            // each of the five clicks picks 192.0.2.2.
            Files.writeString(config.toPath(), "{\"haw_servers\":\"" + base64("[{\"address\":\"192.0.2.1\",\"weight\":0.0},"
                    + "{\"address\":\"192.0.2.2\",\"weight\":1.0},{\"address\":\"192.0.2.3\",\"weight\":0.0}]") + "\"}");
            for (int i = 0; i < 5; i++) {
                views(home).connectButton.performClick();
                assertEquals("192.0.2.2", VpnController.selectedServer.getAddress());
            }
        } finally {
            System.clearProperty("remote.config");
        }
    }

    /**
     * haw_servers holds Base64 of the list's UTF-8 JSON; for example, "[]" becomes "W10=".
     */
    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
