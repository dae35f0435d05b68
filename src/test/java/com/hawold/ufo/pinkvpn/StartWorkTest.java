/*
 * Follows the startup work that begins once a network appears: the phone IP, the ids, the
 * first-launch and referrer reports, the cloak request, the server pool download and the country
 * check that can end the process. A SecurityManager installed before each test turns System.exit
 * into a recorded exitStatus plus an exception, and the old manager is put back afterwards.
 * Helpers parse request queries, collect server addresses and write temporary stub data, and a TLS
 * server cuts its answers short. Several tests call the Kotlin jobs directly through runBlocking
 * to drive retries and timeouts.
 */
package com.hawold.ufo.pinkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import app.ads.CloakFetchJobKt;
import app.ads.ReferrerConnectJobKt;
import app.serverpool.ServerPoolLoader;
import com.common.basetools.vpn.app.CloakUtils;
import com.common.basetools.vpn.app.ReferrerHelper;
import com.common.basetools.vpn.app.VpnController;
import com.common.basetools.vpn.entity.HawServer;
import com.common.basetools.vpn.ippool.HawServerPoolManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import device.DeviceIds;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import stubs.ReplacementServer;

public class StartWorkTest extends AppTest {
    /**
     * It is volatile because exit is called on whatever thread runs the country check, while the
     * test thread polls the value.
     */
    static volatile Integer exitStatus;
    private SecurityManager securityManager;

    @Before
    public void blockExit() {
        exitStatus = null;
        securityManager = System.getSecurityManager();
        // checkPermission is empty, so every other permission passes and only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before the throw, because the exception ends the caller
                // at once.
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(securityManager);
    }

    /** The value of the haw_place user property that the report server received. */
    static String place() throws InterruptedException {
        // The wait ends once any "forbid" report has the field, and the first such report supplies
        // the value.
        await("haw_place user property", () -> reports("forbid").stream().anyMatch(r -> r.has("haw_place#shade")));
        return reports("forbid").stream().filter(r -> r.has("haw_place#shade")).findFirst().get()
                .get("haw_place#shade").getAsString();
    }

    static Map<String, String> query(String url) {
        Map<String, String> fields = new HashMap<>();
        // Splits after the first '?' and at each '&', and the value keeps everything after its
        // first '='; for example, "x?a=1&b=2=3" gives a to 1 and b to 2=3.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            fields.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        // appease and mucilage are dropped, so only the remaining fields have to match when two
        // queries are compared.
        fields.remove("appease");
        fields.remove("mucilage");
        return fields;
    }

    static List<String> addresses(Iterable<?> servers) {
        List<String> found = new ArrayList<>();
        for (Object server : servers) {
            // Anything that is not a HawServer is read as a JSON object with an address field.
            found.add(server instanceof HawServer ? ((HawServer) server).getAddress()
                    : ((JsonElement) server).getAsJsonObject().get("address").getAsString());
        }
        return found;
    }

    static Path dataDir(String... nameAndText) throws Exception {
        Path dir = Files.createTempDirectory("stubs");
        // Arguments come in name and text pairs; for example, dataDir("servers.json", "") writes
        // one empty file.
        for (int i = 0; i < nameAndText.length; i += 2) {
            Files.writeString(dir.resolve(nameAndText[i]), nameAndText[i + 1]);
        }
        return dir;
    }

    /** Answers each request on 127.0.0.1:443 with headers promising 100 bytes, then closes after four. */
    static ServerSocket droppingServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Loads the key pair from server.p12 in the directory named by stubs.dir.
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubs.dir"), "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        ServerSocket server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Reads lines up to the blank line that ends the headers, and any request body
                    // is ignored.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Content-Length promises 100 bytes but only the four of "sorb" follow before
                    // try-with-resources closes the socket, so the client gets a truncated body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nsorb".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // A failure after close ends the thread; any other failure only drops that
                    // connection, and the loop accepts the next one.
                    if (server.isClosed()) {
                        return;
                    }
                }
            }
        });
        // A daemon thread still blocked in accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    public void startWorkSetsIdsReportsTheInstallAndLoadsCloakAndServersAndChecksTheCountry() throws Exception {
        networkAvailable();
        await("ip stored", () -> kv().decodeString("phone_ip_address") != null);
        long ipTime = System.currentTimeMillis();
        assertEquals("127.0.0.1", kv().decodeString("phone_ip_address"));

        await("google ids", () -> kv().decodeString("google_limit_info") != null);
        long installed = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).firstInstallTime;
        String id = kv().decodeString("tba_distinct_id");
        String device = DeviceIds.getDeviceId();
        // With no device id, the distinct id is a 36-character UUID followed by the install time;
        // otherwise it is the device id followed by that time, so "abc" and 1000 give "abc1000".
        assertTrue(id, device.isEmpty() ? id.matches("[0-9a-f-]{36}" + installed) : id.equals(device + installed));
        assertNotNull(kv().decodeString("tba_google_id"));
        assertTrue(List.of("trouser", "u.s.a").contains(kv().decodeString("google_limit_info")));

        report("haw_firstAPP", 1);
        assertEquals(Locale.getDefault().getCountry(), kv().decodeString("haw_user"));

        // With no install.referrer set, the channel is d and user mode is off.
        assertEquals("d", place());
        assertTrue(kv().decodeBool("refer_end", false));
        assertFalse(kv().decodeBool("referrer_user_mode", true));
        assertEquals("utm_source=google-play&utm_medium=organic", report("jukes", 1).get("bawdy").getAsString());
        // The Play Store's service going away after the referrer was read has no one left to tell.
        awaitReferrerEnded(1);
        // Each referrer client connection left unbound gets onServiceDisconnected, and the test
        // passes only if that call does not throw.
        for (ServiceConnection connection : shadowOf((Application) app()).getUnboundServiceConnections()) {
            if (connection.getClass().getName().startsWith("com.android.installreferrer")) {
                connection.onServiceDisconnected(null);
            }
        }

        // A request of the JVM's previous app may still come in: the one with this app's id is awaited.
        Map<String, String> sent = query(CloakUtils.buildQueryString());
        assertEquals(URLEncoder.encode(id, "UTF-8"), sent.get("phosphor"));
        assertEquals(URLEncoder.encode(device, "UTF-8"), sent.get("inscribe"));
        await("cloak asked " + sent, () -> requests("cloak.example").stream().anyMatch(r -> query(r[2]).equals(sent)));
        // Reads the raw mmkv preferences to see whether cloak_mode is present at all, whatever its
        // value.
        await("cloak answered", () -> app().getSharedPreferences("mmkv", 0).contains("cloak_mode"));
        assertTrue(kv().decodeBool("cloak_end", false));
        assertTrue(kv().decodeBool("cloak_mode", false));

        await("server pool", () -> kv().decodeString("haw_servers_pool") != null);
        String pool = Files.readString(Paths.get(System.getProperty("stubs.data"), "servers.json"));
        assertEquals("POST", requests("prod.server.example").get(0)[1]);
        assertEquals(pool, kv().decodeString("haw_servers_pool"));
        // The manager's parsed list keeps the addresses in the file's order.
        assertEquals(addresses(JsonParser.parseString(pool).getAsJsonObject().getAsJsonArray("servers")),
                addresses(HawServerPoolManager.servers));

        // Sleeps until 3.5 s after the IP was stored, then runs the looper, so any delayed exit
        // would already have happened by then.
        Thread.sleep(Math.max(0, ipTime + 3500 - System.currentTimeMillis()));
        run(100);
        assertNull("no exit for US", exitStatus);
    }

    @Test
    public void theCloakWordSorbTurnsCloakModeOffAndAnEmptyWordLeavesTheCloakUnendedAndTheModeAsItWas() throws Exception {
        await("cloak answered", () -> app().getSharedPreferences("mmkv", 0).contains("cloak_mode"));
        // An answer with sorb inside it, as in xsorbx, ends the cloak with the mode off. An empty
        // answer then clears cloak_end while cloak_mode keeps its false value.
        CloakUtils.applyCloakState("xsorbx");
        assertTrue(kv().decodeBool("cloak_end", false));
        assertFalse(kv().decodeBool("cloak_mode", true));
        CloakUtils.applyCloakState("");
        assertFalse(kv().decodeBool("cloak_end", true));
        assertFalse(kv().decodeBool("cloak_mode", true));
    }

    @Test
    public void anEmptyCloakAnswerIsRetriedFourTimesThenTheCloakStaysUnended() throws Exception {
        await("cloak answered", () -> app().getSharedPreferences("mmkv", 0).contains("cloak_mode"));
        // With the stub servers stopped, each cloak request fails and the job goes through its
        // retries.
        ReplacementServer.stop();
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> CloakFetchJobKt.CloakFetchJob(c));
            await("cloak given up", () -> !kv().decodeBool("cloak_end", true));
            assertEquals(4, CloakUtils.cloakCount);
            // An answer cut off mid-body counts as empty at once, not after the 12 s timeout.
            CloakUtils.cloakCount = 0;
            // The dropping server takes the loopback port, so each attempt gets 4 of the 100
            // promised bytes.
            try (ServerSocket dropping = droppingServer()) {
                long start = System.currentTimeMillis();
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> CloakFetchJobKt.CloakFetchJob(c));
                // The whole run stays under 5 s, far below a single 12 s timeout.
                assertTrue(System.currentTimeMillis() - start < 5000);
                await("retried", () -> CloakUtils.cloakCount == 4);
            }
        } finally {
            // The stubs are restarted in finally, so later tests get answers again.
            ReplacementServer.start();
        }
    }

    @Test
    public void aReferrerConnectionThatTimesOutIsRetried() throws Exception {
        // The app's own job ends first: the job run here replaces the static client that it reads.
        awaitReferrerEnded(1);
        // Run on the main thread, the job never gets the service connection, so its 15 s run out.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> ReferrerConnectJobKt.ReferrerConnectJob(c));
        assertEquals(2, ReferrerHelper.referrerCode);
        // The retry that the job launched runs to its end here, not into the next test's app.
        awaitReferrerEnded(2);
    }

    @Test
    public void anEmptyServerPoolAnswerIsRetriedOnceAfter5200msThenTheStoredPoolIsUsed() throws Exception {
        await("server pool", () -> kv().decodeString("haw_servers_pool") != null);
        // A stored pool with one server that does not appear in the served file shows which source
        // the loader fell back to.
        kv().encode("haw_servers_pool", "{\"servers\": [{\"address\": \"203.0.113.7\", \"district\": \"Stored\"}]}");
        HawServerPoolManager.servers = new ArrayList<>();
        int before = requests("prod.server.example").size();
        String data = System.getProperty("stubs.data");
        // stubs.data now points at a directory whose servers.json is empty, so every answer is
        // empty.
        System.setProperty("stubs.data", dataDir("servers.json", "").toString());
        try {
            long start = System.currentTimeMillis();
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> ServerPoolLoader.INSTANCE.getServerPool(c));
            // At least 5200 ms elapse: an empty answer, the wait, and a second empty answer before
            // the stored pool is used.
            assertTrue(System.currentTimeMillis() - start >= 5200);
            await("stored pool used", () -> !HawServerPoolManager.servers.isEmpty());
            assertEquals(List.of("203.0.113.7"), addresses(HawServerPoolManager.servers));
            // Exactly two more requests are made: the first try and the single retry.
            assertEquals(before + 2, requests("prod.server.example").size());
        } finally {
            System.setProperty("stubs.data", data);
        }
    }

    @Test
    public void getServersGivesThePoolOrItsPooledOrUnpooledPartElseTheRemoteOrBundledList() throws Exception {
        await("server pool", () -> kv().decodeString("haw_servers_pool") != null);
        // With the pool enabled and true passed, the manager's own list object is returned.
        assertSame(HawServerPoolManager.servers, VpnController.getServers(true));
        HawServerPoolManager.unpooledPercent = 100;
        assertEquals(List.of("192.0.2.10"), addresses(VpnController.getServers(false)));
        HawServerPoolManager.unpooledPercent = -1;
        assertEquals(List.of("192.0.2.20", "198.51.100.30", "198.51.100.40"), addresses(VpnController.getServers(false)));

        HawServerPoolManager.enabled = false;
        // With the pool off and no remote.config set, the bundled list of two addresses is
        // returned.
        assertEquals(List.of("172.233.209.56", "172.233.209.58"), addresses(VpnController.getServers(false)));
        JsonObject remote = new JsonObject();
        remote.addProperty("haw_servers", Base64.getEncoder().encodeToString(
                "[{\"address\": \"203.0.113.9\", \"district\": \"Remote\"}]".getBytes(StandardCharsets.UTF_8)));
        // Once set, remote.config points at a file whose Base64 haw_servers list is used instead
        // of the bundled one.
        System.setProperty("remote.config", dataDir("remote.json", remote.toString()).resolve("remote.json").toString());
        try {
            assertEquals(List.of("203.0.113.9"), addresses(VpnController.getServers(false)));
        } finally {
            System.clearProperty("remote.config");
        }
    }

    @Test
    public void withNoCountryInTheAnswerAChineseLocaleShowsTheToastAndExitsAfterThreeSeconds() throws Exception {
        String data = System.getProperty("stubs.data");
        // The ipinfo answer {} carries no country, and servers.json is copied so the pool load
        // still succeeds.
        Path dir = dataDir("ipinfo.json", "{}");
        Files.copy(Paths.get(data, "servers.json"), dir.resolve("servers.json"));
        Locale locale = Locale.getDefault();
        System.setProperty("stubs.data", dir.toString());
        // With no country in the answer, the Chinese locale decides: the toast shows and exit(0)
        // follows at least 3 s after the network appears.
        Locale.setDefault(Locale.CHINA);
        try {
            long start = System.currentTimeMillis();
            networkAvailable();
            await("exit", () -> exitStatus != null);
            assertTrue(System.currentTimeMillis() - start >= 3000);
            assertEquals(0, (int) exitStatus);
            assertEquals("The laws and policies of Chinese Mainland do not support the use of VPN",
                    ShadowToast.getTextOfLatestToast());
        } finally {
            // Both the locale and stubs.data apply to the whole JVM, so they are restored even
            // when the test fails.
            Locale.setDefault(locale);
            System.setProperty("stubs.data", data);
        }
    }
}
