/*
 * Picks the VPN server list, tracks connection state and shuts the app down, all through static
 * members shared across the process. getServers reads HawServerPoolManager's pool when it is
 * enabled and non-empty, and otherwise decodes a Base64 JSON list from Firebase Remote Config.
 * State strings arrive through connectionReceiver and are passed to onStateChanged, which updates
 * connected and reports to statusCallback. The running flag decides what a disconnect reports, and
 * stopVpn clears it before stopping the service.
 */
package com.common.basetools.vpn.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.common.basetools.vpn.entity.HawServer;
import com.common.basetools.vpn.entity.ServerCallback;
import com.common.basetools.vpn.entity.ServerStatus;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.common.basetools.vpn.ippool.HawServerPoolManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.blinkt.openvpn.core.OpenVPNService;


import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import app.ads.ActivityTracker;
import kotlin.random.Random;
import kotlinx.coroutines.Job;

public final class VpnController {

    public static boolean autoReconnect = true;
    public static boolean running = true;
    /**
     * Set true only on a CONNECTED state and false on DISCONNECTED or RESOLVE; HawAdPosition reads
     * it to choose event names.
     */
    public static boolean connected = false;
    /**
     * Wall-clock milliseconds taken when the CONNECTED state arrives; it is not reset on
     * disconnect.
     */
    public static long connectedSince = 0L;
    /**
     * True when the last getServers call used the pool list, false when it used the remote config
     * list.
     */
    public static boolean usingCachedServers = false;
    /**
     * Must be set before a CONNECTED state arrives, because onStateChanged reads its address with
     * no null check.
     */
    public static HawServer selectedServer = null;
    /**
     * May be null; every call in onStateChanged checks it first.
     */
    public static ServerCallback statusCallback = null;
    public static Job adHelper = null;
    /**
     * JSON parsed when the decoded remote config holds no bytes.
     */
    public static String defaultServers = "[]";

    /**
     * exitApp unregisters this from LocalBroadcastManager; it forwards the "state" extra, and any
     * exception thrown while handling it, including from onStateChanged, is dropped.
     */
    public static final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String status = intent.getStringExtra("state");
                if (status != null) {
                    VpnController.onStateChanged(status);
                }
            } catch (Exception e) {
            }
        }
    };

    public static void exitApp() {
        // Unregistering first means state broadcasts sent while the VPN stops no longer reach
        // onStateChanged.
        LocalBroadcastManager.getInstance(HawApplication.Companion.getApp()).unregisterReceiver(connectionReceiver);
        stopVpn();
        Iterator iterator = ActivityTracker.activities.iterator();
        while (iterator.hasNext()) {
            ((Activity) iterator.next()).finish();
        }
        // Ends the process after every tracked activity is finished; the throw below runs only if
        // exit returns.
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    /**
     * Both branches return a new or shared list: with onlyFree the pool manager's own list is
     * returned, so changes by the caller alter the pool.
     */
    public static ArrayList<HawServer> getServers(boolean onlyFree) {
        if (HawServerPoolManager.enabled && !HawServerPoolManager.servers.isEmpty()) {
            VpnController.usingCachedServers = true;
            if (onlyFree) {
                return HawServerPoolManager.servers;
            }
            ArrayList free = new ArrayList();
            ArrayList pro = new ArrayList();
            Iterator iterator = HawServerPoolManager.servers.iterator();
            while (iterator.hasNext()) {
                HawServer server = (HawServer) iterator.next();
                // A server whose pool is empty goes to the pro list, every other server to the
                // free list.
                if ("".equals(server.getPool())) {
                    pro.add(server);
                } else {
                    free.add(server);
                }
            }
            // Servers with a pool are used unless the roll falls within the share kept for servers without one.
            if (pro.isEmpty()) {
                return free;
            } else if (!free.isEmpty() && Random.Default.nextInt(100) > HawServerPoolManager.unpooledPercent) {
                return free;
            } else {
                return pro;
            }
        } else {
            ArrayList defServers = new ArrayList();
            Gson gson = new Gson();
            // Reached when the pool is disabled or holds no servers.
            String servers = FirebaseRemoteConfig.getInstance().getString("haw_servers");
            if (TextUtils.isEmpty(servers)) {
                servers = "";
            }
            // The configured list is Base64-encoded JSON.
            String data = "[]";
            try {
                byte[] d = null;
                d = servers.getBytes("UTF-8");
                d = Base64.decode(d, Base64.DEFAULT);
                // When decoding yields no bytes, the defaultServers JSON is used; if encoding
                // fails, data stays "[]".
                data = d.length > 0 ? new String(d, StandardCharsets.UTF_8) : defaultServers;
            } catch (UnsupportedEncodingException e) {
            }
            TypeToken<ArrayList<HawServer>> object = new TypeToken<ArrayList<HawServer>>() {
            };
            // Gson builds HawServer objects from the JSON fields matching its field names.
            defServers.addAll(gson.fromJson(data, object));
            VpnController.usingCachedServers = false;
            return defServers;
        }
    }

    public static void onStateChanged(String state) {
        // Logs the selected server's address under "rot" before telling the callback.
        if (state.equals(ServerStatus.CONNECTED.name())) {
            connected = true;
            connectedSince = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            HawServer server = selectedServer;
            bundle.putString("rot", server.getAddress());
            AnalyticsTracker.logEvent(bundle, "");
            if (statusCallback != null) {
                statusCallback.change(ServerStatus.CONNECTED);
            }
        } else if (state.equals(ServerStatus.DISCONNECTED.name()) || state.equals(ServerStatus.RESOLVE.name())) {
            connected = false;
            if (!running) {
                if (statusCallback != null) {
                    statusCallback.change(ServerStatus.DISCONNECTED);
                }
            } else if (statusCallback != null) {
                statusCallback.change(ServerStatus.CONNECTED);
            }
        } else if (running && !ActivityTracker.returnedFromBackground) {
        } else {
            // Other states report INIT unless the VPN is running and the app did not just return
            // from the background, in which case nothing is reported.
            if (statusCallback != null) {
                statusCallback.change(ServerStatus.INIT);
            }
        }
    }

    public static void stopVpn() {
        // Cleared before stopping so the disconnect states that follow are reported as
        // DISCONNECTED.
        running = false;
        try {
            // A failure here is printed and swallowed, leaving running false.
            OpenVPNService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
