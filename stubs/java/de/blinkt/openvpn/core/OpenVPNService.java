// Stand-in for the OpenVPN engine's service (a device part): start/stop report the tunnel's state as a
// "connectionState" local broadcast whose "state" extra is CONNECTED or DISCONNECTED.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService {
    private static Context context;
    private static boolean up;

    public static void start(Context context, String config, String name) {
        OpenVPNService.context = context;
        up = false;
        for (String line : config.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length > 1 && words[0].equals("remote")) {
                up = true;
                break;
            }
        }
        send(up ? "CONNECTED" : "DISCONNECTED");
    }

    public static void stop() {
        if (up) {
            up = false;
            send("DISCONNECTED");
        }
    }

    private static void send(String state) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectionState").putExtra("state", state));
    }
}
