/*
 * Tracks activity lifecycle for the whole app through static state that every callback shares: a
 * list of created activities, a count of started activities and a flag for a return from the
 * background. When the started count falls to zero, the app counts as backgrounded. A coroutine
 * running ServerTimeoutJob is then launched and stored in VpnController.adHelper, and the status
 * callback is set to INIT. When the next activity starts from zero, the start screen is launched
 * again and that job is cancelled. Each resume also resets the daily click and show counters once
 * the UTC day has changed.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.common.basetools.vpn.app.HawApplication;
import com.common.basetools.vpn.app.VpnController;
import com.common.basetools.vpn.entity.ServerCallback;
import com.common.basetools.vpn.entity.ServerStatus;
import com.common.basetools.vpn.ui.HawStartActivity;
import com.google.android.gms.ads.AdActivity;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final ArrayList<Activity> activities = new ArrayList<>();

    public static boolean returnedFromBackground;

    public static int startedCount;

    public static boolean startScreenPending = true;

    public static boolean coldStart;

    @Override
    public final void onActivityResumed(Activity activity) {
        // reset the daily click and show counters once a new day has started
        long now = System.currentTimeMillis();
        long dayMillis = 86400000;
        // Integer division gives the UTC day index. For example, 1,700,000,000,000 ms / 86,400,000
        // = 19675, so any two times within the same UTC day give equal values whatever the local
        // time zone.
        long today = now / dayMillis;
        // Compares against the day of the last resume, so the counters are reset only on the first
        // resume of a new day.
        if (today != HawApplication.Companion.getKv().decodeLong("last_active_time") / dayMillis) {
            HawApplication.Companion.getKv().putInt("click_number", 0);
            HawApplication.Companion.getKv().putInt("show_number", 0);
        }
        long resumedAt = System.currentTimeMillis();
        // Written after the comparison so the next resume compares against this one.
        HawApplication.Companion.getKv().encode("last_active_time", resumedAt);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Only the step up from zero started activities, when the app comes back to the
        // foreground, is handled here.
        if (startedCount == 0) {
            if (returnedFromBackground) {
                startScreenPending = false;
                // Launches the start screen over whichever activity came forward. If that activity
                // is itself the start screen, the older instance is finished after the new one is
                // launched.
                activity.startActivity(new Intent(activity, HawStartActivity.class));
                if (activity instanceof HawStartActivity) {
                    activity.finish();
                }
                // Cancels the job launched in onActivityStopped, since the app is visible again.
                Job j = VpnController.adHelper;
                if (j != null) {
                    j.cancel(null);
                }
            }
            returnedFromBackground = false;
        }
        // Incremented after the check, so the check sees the count from before this start.
        startedCount++;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Pairs with the increment in onActivityStarted; reaching zero means no activity is
        // started.
        startedCount--;
        if (startedCount == 0) {
            returnedFromBackground = true;
            // A full-screen ad activity that is the last one stopped is finished here.
            if (activity instanceof AdActivity) {
                activity.finish();
            }

            Job job = BuildersKt.launch(
                    GlobalScope.INSTANCE,
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    (scope, continuation) -> ServerTimeoutJobKt.ServerTimeoutJob(continuation)
            );
            // Stored so that onActivityStarted can cancel it when the app returns.
            VpnController.adHelper = job;

            ServerCallback callback = VpnController.statusCallback;
            if (callback != null) {
                callback.change(ServerStatus.INIT);
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // The contains check keeps each activity in the list at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
