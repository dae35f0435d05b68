// Stand-in for the OpenVPN engine's status log (a device part): remembers the log cache dir.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {
    private static File logCacheDir;

    public static void initLogCache(File cacheDir) {
        logCacheDir = cacheDir;
    }
}
