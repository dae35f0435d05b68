/*
 * Runs one app start per install referrer, passed in through the install.referrer property. Each
 * run checks the channel letter sent as the haw_place user property and the stored
 * referrer_user_mode flag.
 */
package com.hawold.ufo.pinkvpn;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/** Each referrer channel of the install referrer, one app start each (organic is in StartWorkTest). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartWorkReferrerTest extends AppTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> channels() {
        // Each row holds the referrer text, the expected letter and the expected user mode; for
        // example, gclid=abc gives a and true, and utm_source=bytedance gives c and false.
        return Arrays.asList(new Object[][] {
            {"gclid=abc", "a", true}, {"adjust_reftag=x", "g", true}, {"utm_source=fb4a", "b", true},
            {"utm_source=(not set)", "h", true}, {"utm_source=bytedance", "c", false},
            {"utm_source=other", "e", false}, {"", "f", false}});
    }

    private final String referrer;
    private final String channel;
    private final boolean userMode;

    public StartWorkReferrerTest(String referrer, String channel, boolean userMode) {
        this.referrer = referrer;
        this.channel = channel;
        this.userMode = userMode;
    }

    @After
    public void restore() {
        // Cleared after each row, so the next start sees no leftover referrer.
        System.clearProperty("install.referrer");
    }

    @Test
    public void theReferrerChannelSetsTheUserModeAndThePlaceProperty() throws Exception {
        System.setProperty("install.referrer", referrer);
        assertEquals(channel, StartWorkTest.place());
        // The default is the opposite of the expected value, so a missing key fails rather than
        // passing by chance.
        assertEquals(userMode, kv().decodeBool("referrer_user_mode", !userMode));
        awaitReferrerEnded(1);
    }
}
