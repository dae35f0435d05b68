package com.hawold.ufo.pinkvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.common.basetools.vpn.app.HawApplication;
import com.tencent.mmkv.MMKV;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.ReplacementServer;

/** Helpers for tests that run the app in Robolectric with the stand-ins and the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Lets time run on the main looper (Robolectric's clock) and in the app's background threads. */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs until the condition holds; fails after a minute of the app's time and of real time (background threads). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        for (int i = 0; (i < 1200 || System.currentTimeMillis() < end) && !condition.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Waits until the app's referrer jobs have ended that many connections: a later app's job sets the same static client. */
    static void awaitReferrerEnded(int connections) throws InterruptedException {
        await(connections + " referrer connections ended", () -> shadowOf((Application) app()).getUnboundServiceConnections()
                .stream().filter(connection -> connection.getClass().getName().startsWith("com.android.installreferrer"))
                .count() >= connections);
    }

    static MMKV kv() {
        return HawApplication.kv;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A network becomes available, as the device reports it to the app's network callbacks. */
    static void networkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
    }

    /** The reports that the report server received since the app started whose headwall is the given event. */
    static List<JsonObject> reports(String headwall) {
        List<JsonObject> found = new ArrayList<>();
        for (String[] request : requests("natal.reporting.example")) {
            JsonElement report = JsonParser.parseString(request[3]);
            if (report.isJsonObject() && headwall.equals(report.getAsJsonObject().get("headwall").getAsString())) {
                found.add(report.getAsJsonObject());
            }
        }
        return found;
    }

    /** Waits for the count-th report of the event and returns it. */
    static JsonObject report(String headwall, int count) throws InterruptedException {
        await(count + " " + headwall + " report", () -> reports(headwall).size() >= count);
        return reports(headwall).get(count - 1);
    }

    /** The requests to the given host since the app started: {host, method, path with query, body}. */
    static List<String[]> requests(String host) {
        List<String[]> found = new ArrayList<>();
        List<String[]> requests = ReplacementServer.requests();
        for (String[] request : requests.subList(StubHost.firstRequest, requests.size())) {
            if (request[0].equals(host)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Launches the activity that the given one started last (Robolectric does not launch it by itself). */
    static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + type.getSimpleName(), next != null && next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
