// The start example (README): Robolectric's part only. It creates the app from the manifest, launches the
// launcher activity, lets time run until the home screen shows (a network becomes available on the way), and
// prints what the screen shows, what the app keeps in its KV store and what the replacement servers received.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.hawold.ufo.pinkvpn;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.common.basetools.vpn.ui.HawHomeActivity;
import com.common.basetools.vpn.ui.HawStartActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.ReplacementServer;

public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        HawStartActivity splash = Robolectric.buildActivity(HawStartActivity.class).setup().get();
        networkAvailable();
        await("home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        HawHomeActivity home = launchNext(splash, HawHomeActivity.class);
        run(5000);
        System.out.println("== Home screen");
        print(home.getWindow().getDecorView());
        System.out.println("== KV store");
        System.out.println(app().getSharedPreferences("mmkv", 0).getAll());
        System.out.println("== Received by the replacement servers");
        for (String[] request : ReplacementServer.requests()) {
            String body = request[3].replaceAll("(?s).*\"headwall\":\"([^\"]*)\".*", "report $1");
            System.out.println(request[0] + " " + request[1] + " " + request[2].replaceAll("\\?.*", "?...")
                    + " " + (body.length() > 60 ? body.substring(0, 60) : body));
        }
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
