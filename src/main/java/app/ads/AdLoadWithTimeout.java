package app.ads;

import com.common.basetools.vpn.app.AdManager;
import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawAdCache;
import com.common.basetools.vpn.entity.HawAdPosition;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import s2.y_2;
import t7.z_2;

/**
 * The fields are untyped because there are two roles. As a paid listener they hold position, cache
 * and ad. As a completion callback they hold worker, consumer and config. The casts only hold for
 * the role that built the object.
 */
public final class AdLoadWithTimeout implements OnPaidEventListener, u3.h_2 {
    public final Object position;
    public final Object cache;
    public final Object ad;

    public AdLoadWithTimeout(Object position, Object cache, Object ad) {
        this.position = position;
        this.cache = cache;
        this.ad = ad;
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        HawAdPosition position = (HawAdPosition) this.position;
        HawAdCache cache = (HawAdCache) this.cache;
        AdManager.recordAdRevenue(adValue, position);
        HawAd ad = cache.getAd();
        ad.setNippon(position.getShow());
        j4.p_2 responseInfo = ((x4.c_2) this.ad).e();
        // Missing response info and a null source name both upload as an empty string.
        String adSource = responseInfo != null ? responseInfo.a() : null;
        ad.setOppose(adSource == null ? "" : adSource);
        AdUploader.uploadAdData(adValue, ad);
    }

    @Override
    public final void b(Exception error) {
        z7.b_2 worker = (z7.b_2) this.position;
        b6.j_2 consumer = (b6.j_2) this.cache;
        z_2 config = (z_2) this.ad;
        // On success the worker runs on a new thread and the config is delivered after it finishes
        // or the wait runs out. An error goes straight to the consumer.
        if (error == null) {
            CountDownLatch latch = new CountDownLatch(1);
            new Thread(new y_2(worker, 1, latch)).start();
            // wait up to two seconds for the latch, keeping the thread's interrupt status
            boolean interrupted = false;
            try {
                long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
                // The deadline is fixed once. After an interrupt only the remaining time is
                // awaited, so the whole wait stays near two seconds.
                long end = System.nanoTime() + remainingNanos;
                while (true) {
                    try {
                        latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        remainingNanos = end - System.nanoTime();
                        interrupted = true;
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            // The config is delivered whether the latch reached zero or the wait timed out.
            consumer.c(config);
            return;
        }
        consumer.b(error);
    }
}
