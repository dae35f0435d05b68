// Stand-in for the four servers the app calls (report, cloak, server pool, ipinfo.io): one HTTPS server on
// 127.0.0.1:443 doing their work from the data files in the dir that the system property stubs.data names.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {
    private static final String RUNNING = "stubs.server";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final List<String[]> received = new ArrayList<>();
    private static HttpsServer server;
    private static ExecutorService executor;

    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        File dir = new File(System.getProperty("stubs.dir", "target/stubs"));
        File keyStore = new File(dir, "server.p12");
        File trustStore = new File(dir, "truststore.p12");
        File pem = new File(dir, "server.pem");
        dir.mkdirs();
        if (!keyStore.exists()) {
            keytool("-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stubs",
                    "-ext", "SAN=dns:natal.reporting.example,dns:cloak.example,dns:prod.server.example,dns:ipinfo.io",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit");
        }
        if (!trustStore.exists()) {
            keytool("-exportcert", "-rfc", "-alias", "stubs", "-keystore", keyStore.getPath(), "-storepass", "changeit",
                    "-file", pem.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stubs", "-file", pem.getPath(),
                    "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", "changeit");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ReplacementServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ReplacementServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        System.setProperty(RUNNING, "https://127.0.0.1:443");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            System.clearProperty(RUNNING);
        }
    }

    /** What the server received, in order: {host, method, path with query, body} for each request. */
    public static List<String[]> requests() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ReplacementServer listening on " + System.getProperty(RUNNING)
                + " (data " + dataDir().toAbsolutePath() + ")");
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }

    private static Path dataDir() {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"));
    }

    private static String data(String name) throws IOException {
        Path file = dataDir().resolve(name);
        return Files.exists(file) ? Files.readString(file) : "";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (received) {
            received.add(new String[] {host, method, query == null ? path : path + "?" + query, body});
        }
        String route = host + " " + method + " " + path;
        if (route.equals("natal.reporting.example POST /luxe/vocalic/agree")) {
            answer(exchange, 200, "application/json", "{}");
        } else if (route.equals("cloak.example GET /swish/harelip/clare")) {
            answer(exchange, 200, "text/plain", cloak(query));
        } else if (route.equals("prod.server.example POST /cg/goods/")) {
            answer(exchange, 200, "application/json", pool());
        } else if (route.equals("ipinfo.io GET /json")) {
            answer(exchange, 200, "application/json", ipinfo(exchange.getRemoteAddress().getAddress().getHostAddress()));
        } else {
            answer(exchange, 404, "text/plain", "");
        }
    }

    private static String cloak(String query) throws IOException {
        String device = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("inscribe=")) {
                device = URLDecoder.decode(pair.substring("inscribe=".length()), StandardCharsets.UTF_8);
            }
        }
        for (String line : data("cloak-devices.txt").split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#") && line.equals(device)) {
                return "sorb";
            }
        }
        return "tarn";
    }

    private static String pool() throws IOException {
        String json = data("servers.json");
        if (json.trim().isEmpty()) {
            return "";
        }
        String reversed = new StringBuilder(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)))
                .reverse().toString();
        int n = reversed.length() / 3;
        StringBuilder hg = new StringBuilder();
        StringBuilder dg = new StringBuilder();
        for (int i = 0; i < n; i++) {
            hg.append(reversed.charAt(2 * i));
            dg.append(reversed.charAt(2 * i + 1));
        }
        return "{\"hg\":\"" + hg + "\",\"dg\":\"" + dg + "\",\"eg\":\"" + reversed.substring(2 * n) + "\"}";
    }

    /**
     * Unlike ipinfo.io, which also returns fields such as city, region and org, this answers only
     * ip, plus country when ipinfo.json maps that address.
     */
    private static String ipinfo(String ip) throws IOException {
        Matcher entry = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"").matcher(data("ipinfo.json"));
        while (entry.find()) {
            if (entry.group(1).equals(ip)) {
                return "{\"ip\":\"" + ip + "\",\"country\":\"" + entry.group(2) + "\"}";
            }
        }
        return "{\"ip\":\"" + ip + "\"}";
    }

    private static void answer(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
