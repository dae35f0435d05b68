/*
 * Runs the app's ad and report code under Robolectric. Each test points the haw_ads remote config
 * at a temp file and sets an install referrer through system properties, then drives AdManager,
 * the HawAdPosition ad caches and the HawTbaPosition report caches. It checks counters, views,
 * stored values and the requests ReplacementServer received. The helpers wait on the main looper
 * or in real time, since report retries and batch loops run on background threads.
 */
package com.hawold.ufo.pinkvpn;

import static com.common.basetools.vpn.entity.HawAdPosition.HOME;
import static com.common.basetools.vpn.entity.HawAdPosition.INTERS;
import static com.common.basetools.vpn.entity.HawAdPosition.LOADING;
import static com.common.basetools.vpn.entity.HawAdPosition.RESULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import app.databinding.HawResultBinding;
import com.common.basetools.vpn.app.AdManager;
import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;
import com.common.basetools.vpn.entity.HawTbaCache;
import com.common.basetools.vpn.entity.HawTbaPosition;
import com.common.basetools.vpn.ui.HawResultActivity;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import stubs.ReplacementServer;

// By name: the report test runs first, before earlier apps' 65 s checkLocalData loops (GlobalScope) can reach its caches.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest extends AppTest {
    /**
     * One unit per position, with limits of 10 clicks and 30 shows that the limits test runs into;
     * the types o, i and n come back as guttural in the paid-event reports.
     */
    static final String ADS = "{'adClick':10,'adShow':30,'adNative':true,"
            + "'adLoading':[{'id':'open-1','type':'o','number':1}],'adHome':[{'id':'home-1','type':'n','number':1}],"
            + "'adResult':[{'id':'result-1','type':'n','number':1}],'adInters':[{'id':'inters-1','type':'i','number':1}]}";
    /**
     * Read when JUnit makes the instance for a test, before remoteAds changes them, so restore can
     * put back the earlier values.
     */
    final String remoteConfig = System.getProperty("remote.config");
    final String referrer = System.getProperty("install.referrer");

    @Before
    public void remoteAds() throws Exception {
        System.setProperty("install.referrer", "gclid=ads-test");
        hawAds(ADS);
    }

    @After
    public void restore() throws Exception {
        restore("remote.config", remoteConfig);
        restore("install.referrer", referrer);
        // Restarted after every test, so a test that stopped it leaves it running for the next.
        ReplacementServer.start();
    }

    static void restore(String key, String value) {
        // A property that was unset goes back to unset; System.setProperty throws on a null value.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** The remote haw_ads value: the base64 of the given JSON (' for "), or the text itself if it starts with %. */
    static void hawAds(String json) throws Exception {
        // For example, {'adClick':1} becomes {"adClick":1} before encoding; a %-value is written
        // raw, so a test can feed text that is not base64.
        String value = json.startsWith("%") ? json : Base64.getEncoder().encodeToString(json.replace('\'', '"').getBytes());
        File file = File.createTempFile("remote", ".json");
        file.deleteOnExit();
        // Base64 text holds no quote or backslash, so wrapping it in a JSON string needs no
        // escaping.
        Files.writeString(file.toPath(), "{\"haw_ads\":\"" + value + "\"}");
        System.setProperty("remote.config", file.getPath());
    }

    /** The result screen, after its own native ad was shown and reloaded and the referrer turned the ad mode on. */
    static HawResultActivity screen() throws InterruptedException {
        HawResultActivity screen = Robolectric.buildActivity(HawResultActivity.class).setup().get();
        FrameLayout container = ((HawResultBinding) screen.binding).adContainer;
        // A NativeAdView as first child means the result ad was shown, and a non-empty RESULT
        // cache means a new one was loaded after it.
        await("result ad shown and reloaded", () -> container.getChildAt(0) instanceof NativeAdView && !RESULT.getAdCaches().isEmpty());
        await("referrer mode", () -> kv().getBoolean("referrer_user_mode", false));
        return screen;
    }

    /**
     * Returns the first cached ad once there is any; if the position already held caches, this is
     * the oldest, not necessarily a new load.
     */
    static HawAdCache load(HawAdPosition position) throws InterruptedException {
        AdManager.loadAds(position);
        await(position + " loaded", () -> !position.getAdCaches().isEmpty());
        return position.getAdCaches().get(0);
    }

    static Function0<Unit> counter(int[] count) {
        return () -> {
            count[0]++;
            return Unit.INSTANCE;
        };
    }

    static int cached(HawTbaPosition position) {
        // Counts the entries of the position's JSON cache array, with an empty string counting as
        // none: "[{..},{..}]" gives 2.
        return position.getTbaCaches().isEmpty() ? 0 : JsonParser.parseString(position.getTbaCaches()).getAsJsonArray().size();
    }

    /** Waits in real time (the reports' retries and loops run on GlobalScope's clock). */
    static void realAwait(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms of real time until the condition holds or time is up; the last check
        // decides, so success at the deadline still passes.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static List<JsonArray> batches() {
        List<JsonArray> found = new ArrayList<>();
        for (String[] request : requests("natal.reporting.example")) {
            // Batch uploads are JSON arrays, while single reports are objects and go to reports()
            // instead.
            if (request[3].startsWith("[")) {
                found.add(JsonParser.parseString(request[3]).getAsJsonArray());
            }
        }
        return found;
    }

    @Test
    public void aFailedReportIsRetriedOnceThenCachedAndCachesGoOutInBatches() throws Exception {
        // The forbid report carries the default locale's country. Waiting for haw_first_open to
        // turn false lets the first-open exchange end before the server goes down.
        assertEquals(Locale.getDefault().getCountry(), report("forbid", 1).get("haw_user#shade").getAsString());
        report("first_open", 1);
        await("first open answered", () -> !kv().decodeBool("haw_first_open", true));
        HawTbaPosition session = HawTbaPosition.SESSION_START;
        HawTbaPosition admob = HawTbaPosition.ADMOB;
        ReplacementServer.stop();
        try {
            JsonObject lost = new JsonObject();
            lost.addProperty("headwall", "lost");
            long start = System.currentTimeMillis();
            session.uploadData(lost, true);
            // Nothing is cached 9 s after the failed upload, and the entry appears within 15 s
            // with at least 10 s gone: the report waits, is tried again, and only then is cached.
            Thread.sleep(9000);
            assertEquals(0, cached(session));
            realAwait("cached after the retry", 6000, () -> session.getTbaCaches().contains("lost"));
            assertTrue(System.currentTimeMillis() - start >= 10000);
            assertEquals(1, cached(session));

            long now = System.currentTimeMillis();
            ArrayList<HawTbaCache> caches = new ArrayList<>();
            // 86_400_000 ms is a day. This entry is a minute past three days old and is dropped,
            // while n 0, a minute short of three days, is kept, so 29 of the 30 entries remain.
            caches.add(new HawTbaCache("{\"headwall\":\"old\"}", now - 3 * 86_400_000L - 60_000));
            for (int n = 0; n < 29; n++) {
                caches.add(new HawTbaCache("{\"headwall\":\"batch\",\"n\":" + n + "}", n == 0 ? now - 3 * 86_400_000L + 60_000 : now - n));
            }
            admob.putCaches(caches);
            admob.checkLocalData();
            // the failed batch of 25 is put back after the four that stayed
            realAwait("batch put back", 5000, () -> cached(admob) == 29);
            // Each entry is stored as an object whose data is the report's JSON text, hence the
            // escaped quotes. The first entry is n 25, so the failed batch had taken n 0 to 24 in
            // order.
            assertTrue(admob.getTbaCaches().startsWith("[{\"data\":\"{\\\"headwall\\\":\\\"batch\\\",\\\"n\\\":25}\""));
        } finally {
            ReplacementServer.start();
        }
        admob.checkLocalData();
        // Each call here sends one batch of up to 25: the first leaves 4, the second sends those.
        realAwait("first batch", 5000, () -> batches().size() == 1 && cached(admob) == 4);
        admob.checkLocalData();
        realAwait("second batch", 5000, () -> batches().size() == 2 && cached(admob) == 0);
        assertEquals(25, batches().get(0).size());
        assertEquals(4, batches().get(1).size());
        assertFalse(batches().toString().contains("old"));
        // The closing brace keeps "n":1} from matching "n":10} and later entries.
        for (int n = 0; n < 29; n++) {
            assertTrue("sent " + n, batches().toString().contains("\"n\":" + n + "}"));
        }
        // when every cache is over three days old, none is sent and the position's cache is emptied
        ArrayList<HawTbaCache> expired = new ArrayList<>();
        for (int n = 0; n < 2; n++) {
            expired.add(new HawTbaCache("{\"headwall\":\"expired\"}", System.currentTimeMillis() - 3 * 86_400_000L - 60_000 - n));
        }
        admob.putCaches(expired);
        admob.checkLocalData();
        // A fixed wait, since nothing is sent that could be awaited; the batch count stays at 2.
        Thread.sleep(2000);
        assertEquals(2, batches().size());
        assertEquals(0, cached(admob));
    }

    @Test
    public void adsOfEachTypeLoadAndShowThroughTheirCallbacks() throws Exception {
        HawResultActivity screen = screen();
        int[] closed = {0};
        for (HawAdPosition position : new HawAdPosition[] {LOADING, INTERS}) {
            HawAdCache cache = load(position);
            assertEquals(position == LOADING ? AppOpenAd.class : InterstitialAd.class, cache.getAdmob().getClass());
            int shows = AdManager.getShowCount();
            Job job = position.getJob();
            AdManager.INSTANCE.showAd(position, screen, null, counter(closed));
            // closed carries over between rounds: it goes 0 then 1 for LOADING and 1 then 2 for
            // INTERS. So the callback has not run inside showAd, and runs when the ad closes.
            assertEquals(position == LOADING ? 0 : 1, closed[0]);
            await(position + " closed", () -> closed[0] == (position == LOADING ? 1 : 2));
            // A show raises the show count, removes the shown cache and starts a new load job,
            // whose result is a different cache.
            assertEquals(shows + 1, AdManager.getShowCount());
            assertFalse(position.getAdCaches().contains(cache));
            assertNotSame(job, position.getJob());
            assertNotSame(cache, load(position));
        }
        HawAdCache cache = load(HOME);
        assertTrue(cache.getAdmob() instanceof NativeAd);
        int shows = AdManager.getShowCount();
        Job job = HOME.getJob();
        FrameLayout container = new FrameLayout(screen);
        AdManager.INSTANCE.showAd(HOME, screen, container, counter(closed));
        NativeAdView view = (NativeAdView) container.getChildAt(0);
        // The native view shows the ad's headline, a body holding the unit id home-1, the action
        // text and an image, and registers the title view as headline.
        assertEquals("Stand-in ad", ((TextView) view.findViewById(R.id.text_title)).getText().toString());
        assertEquals("home-1", ((TextView) view.findViewById(R.id.text_content)).getText().toString());
        assertEquals("Open", ((TextView) view.findViewById(R.id.text_action)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.ad_img)).getDrawable());
        assertSame(view.findViewById(R.id.text_title), view.getHeadlineView());
        assertEquals(shows + 1, AdManager.getShowCount());
        assertFalse(HOME.getAdCaches().contains(cache));
        assertNotSame(job, HOME.getJob());
        assertNotSame(cache, load(HOME));
    }

    @Test
    public void paidEventsAddUpTheRevenueAndUploadTheAdmobReport() throws Exception {
        HawResultActivity screen = screen();
        // INTERS is then reported under the show name home_connect, while the others report their
        // position name.
        INTERS.setShow(HawAdPosition.home_connect);
        Object[] ads = new Object[3];
        HawAdPosition[] positions = {LOADING, INTERS, HOME};
        for (int i = 0; i < 3; i++) {
            ads[i] = load(positions[i]).getAdmob();
            AdManager.INSTANCE.showAd(positions[i], screen, new FrameLayout(screen), counter(new int[1]));
        }
        run(500);
        ((AppOpenAd) ads[0]).reportPaidEvent(new AdValue(1, "USD", 4000));
        // AdValue takes precision, currency and micros: 4000 micros is 0.004, added to ad_money.
        assertEquals(0.004, kv().decodeDouble("ad_money"), 1e-9);
        // 0.004 + 0.007 reaches 0.01: logged as a purchase, the sum starts again
        ((InterstitialAd) ads[1]).reportPaidEvent(new AdValue(2, "USD", 7000));
        assertEquals(0.0, kv().decodeDouble("ad_money"), 0);
        ((NativeAd) ads[2]).reportPaidEvent(new AdValue(3, "EUR", 2500));
        // 2500 micros in EUR adds 0.0025 to the restarted sum; the currency does not change the
        // amount.
        assertEquals(0.0025, kv().decodeDouble("ad_money"), 1e-9);
        report("fisk", 3);
        // Each row holds the guttural type, dilution unit id, nippon position or show name, pavlov
        // micros, hadrian currency and pinscher precision.
        String[][] expected = {{"o", "open-1", "LOADING", "4000", "USD", "1"}, {"i", "inters-1", "home_connect", "7000", "USD", "2"},
            {"n", "home-1", "HOME", "2500", "EUR", "3"}};
        for (String[] ad : expected) {
            JsonObject report = reports("fisk").stream().filter(r -> r.get("guttural").getAsString().equals(ad[0])).findFirst().get();
            assertEquals(ad[1], report.get("dilution").getAsString());
            assertEquals(ad[2], report.get("nippon").getAsString());
            assertEquals(Long.parseLong(ad[3]), report.get("pavlov").getAsLong());
            assertEquals(ad[4], report.get("hadrian").getAsString());
            assertEquals(ad[5], report.get("pinscher").getAsString());
            assertEquals("stubs.AdStandIn", report.get("oppose").getAsString());
        }
    }

    @Test
    public void modeAndLimitsBlockLoadingAndShowingAndCountsRise() throws Exception {
        HawResultActivity screen = screen();
        // Waits for cloak_end so the cloak answer is in before cloak_mode is set by hand below.
        await("cloak answered", () -> kv().decodeBool("cloak_end", false));
        HawAdCache home = load(HOME);
        int[] done = {0};
        FrameLayout container = new FrameLayout(screen);
        container.addView(new View(screen));
        // With the mode off, INTERS gets no load job, the HOME show clears the container and only
        // calls done, and the HOME cache stays; LOADING and RESULT still load.
        kv().putBoolean("referrer_user_mode", false);
        assertNull(AdManager.loadAds(INTERS));
        AdManager.INSTANCE.showAd(HOME, screen, container, counter(done));
        assertEquals(0, container.getChildCount());
        assertEquals(1, done[0]);
        assertTrue(HOME.getAdCaches().contains(home));
        load(LOADING);
        RESULT.getAdCaches().clear();
        assertNotNull(AdManager.loadAds(RESULT));
        kv().putBoolean("referrer_user_mode", true);
        // With the referrer mode on, cloak_mode false on its own also blocks INTERS.
        kv().putBoolean("cloak_mode", false);
        assertNull(AdManager.loadAds(INTERS));
        kv().putBoolean("cloak_mode", true);

        // 10 clicks reaches adClick 10: there is no INTERS load, and the LOADING show only calls
        // done.
        kv().putInt("click_number", 10);
        assertNull(AdManager.loadAds(INTERS));
        AdManager.INSTANCE.showAd(LOADING, screen, null, counter(done));
        assertEquals(2, done[0]);
        kv().putInt("click_number", 9);
        // 30 shows reaches adShow 30: loads stop, and LOADING hands out no ad although one was
        // loaded above.
        kv().putInt("show_number", 30);
        assertNull(AdManager.loadAds(INTERS));
        assertNull(LOADING.getAd());
        // At 9 clicks and 29 shows, loading works again; the show then brings shows to 30 and a
        // click brings clicks to 10.
        kv().putInt("show_number", 29);
        assertNotNull(AdManager.loadAds(INTERS));
        AppOpenAd open = (AppOpenAd) LOADING.getAd().getAdmob();
        AdManager.INSTANCE.showAd(LOADING, screen, null, counter(done));
        await("loading ad closed", () -> done[0] == 3);
        assertEquals(30, AdManager.getShowCount());
        open.getFullScreenContentCallback().onAdClicked();
        assertEquals(10, AdManager.getClickCount());
    }

    @Test
    public void loadsSkipOldCachesAndFailedAdsAndReturnTheActiveJob() throws Exception {
        // Each position gets a working unit and one with an empty id, and there are no RESULT
        // units.
        hawAds("{'adClick':10,'adShow':30,'adLoading':[{'id':'open-2','type':'o','number':1},{'id':'','type':'o','number':2}],"
                + "'adHome':[{'id':'home-2','type':'n','number':1},{'id':'','type':'n','number':2}],"
                + "'adInters':[{'id':'inters-2','type':'i','number':1},{'id':'','type':'i','number':2}]}");
        await("referrer mode", () -> kv().getBoolean("referrer_user_mode", false));
        long now = System.currentTimeMillis();
        // old is 3,000,001 ms, just over 50 minutes, and young is 2,900,000 ms; the age limit lies
        // between them.
        HawAdCache old = new HawAdCache(new HawAd(), new Object(), true, now - 3_000_001);
        HawAdCache young = new HawAdCache(new HawAd(), new Object(), true, now - 2_900_000);
        for (HawAdPosition position : new HawAdPosition[] {LOADING, HOME, INTERS}) {
            position.getAdCaches().add(old);
            // Starting a load drops the stale cache at once, and a second call while it runs
            // returns the same job.
            Job job = AdManager.loadAds(position);
            assertNotNull(job);
            assertTrue(position.getAdCaches().isEmpty());
            assertSame(job, AdManager.loadAds(position));
            await(position + " loaded", job::isCompleted);
            assertEquals(1, position.getAdCaches().size());
            // The one cache comes from the working unit, since the empty-id unit adds none:
            // LOADING maps to open-2, HOME to home-2 and INTERS to inters-2.
            assertEquals(position.name().toLowerCase().replace("loading", "open") + "-2", position.getAdCaches().get(0).getAd().getId());
            assertNull(AdManager.loadAds(position));
        }
        // getAd passes over the stale head and returns open-2, but returns young when young is
        // first; afterwards only young and open-2 are counted.
        LOADING.getAdCaches().add(0, old);
        assertEquals("open-2", LOADING.getAd().getAd().getId());
        LOADING.getAdCaches().add(0, young);
        assertSame(young, LOADING.getAd());
        assertEquals(2, LOADING.getCaches().size());
    }

    @Test
    public void nativeAdsReplaceTheShownOneOnlyAfterTwelveSeconds() throws Exception {
        HawResultActivity screen = screen();
        FrameLayout resultContainer = ((HawResultBinding) screen.binding).adContainer;
        load(HOME);
        FrameLayout homeContainer = new FrameLayout(screen);
        AdManager.INSTANCE.showAd(HOME, screen, homeContainer, counter(new int[1]));
        for (HawAdPosition position : new HawAdPosition[] {RESULT, HOME}) {
            FrameLayout container = position == RESULT ? resultContainer : homeContainer;
            View shown = container.getChildAt(0);
            HawAdCache next = load(position);
            AdManager.INSTANCE.showAd(position, screen, container, counter(new int[1]));
            // Shown less than 12 s ago, the view stays and the freshly loaded cache is kept.
            assertSame(shown, container.getChildAt(0));
            assertTrue(position.getAdCaches().contains(next));
            // Backdates the last show of this show name by 12,001 ms, 1 ms past 12 s, so the next
            // show replaces the view and uses the cache.
            position.getShowTime().put(position.getShow(), System.currentTimeMillis() - 12_001);
            AdManager.INSTANCE.showAd(position, screen, container, counter(new int[1]));
            assertEquals(1, container.getChildCount());
            assertNotSame(shown, container.getChildAt(0));
            assertFalse(position.getAdCaches().contains(next));
        }
    }

    @Test
    public void badAdsValueGivesAnEmptyConfig() throws Exception {
        // One value is raw text that is not base64 and the other is cut-off JSON; each ends with
        // no load, an empty LOADING list and ads limited.
        for (String value : new String[] {"%%% not base64", "{'adClick':"}) {
            hawAds(value);
            assertNull(AdManager.loadAds(LOADING));
            assertTrue(AdManager.INSTANCE.getConfig().getAdLoading().isEmpty());
            assertTrue(AdManager.isAdLimited());
        }
    }
}
