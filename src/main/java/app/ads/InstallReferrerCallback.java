/*
 * Links the install referrer client's connection callbacks to a suspended caller. Setup completion
 * resumes the caller with whether the response code was OK. A disconnect resumes it with false,
 * but only while it is still active.
 */
package app.ads;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class InstallReferrerCallback implements InstallReferrerStateListener {
    public final CancellableContinuation<Boolean> referrerConsumer;

    public InstallReferrerCallback(CancellableContinuation<Boolean> referrerConsumer) {
        super();
        this.referrerConsumer = referrerConsumer;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Any code other than OK, such as feature not supported, yields false.
        Boolean success = responseCode == InstallReferrerClient.InstallReferrerResponse.OK;
        Function1 onError = (Function1) IgnoreErrorReferrerOk.INSTANCE;
        this.referrerConsumer.resume(success, onError);
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // A disconnect after setup has resumed the caller, or after its timeout, has no one left to tell.
        if (!this.referrerConsumer.isActive()) {
            return;
        }
        Boolean success = false;
        Function1 onError = (Function1) IgnoreErrorReferrerFail.INSTANCE;
        this.referrerConsumer.resume(success, onError);
    }
}
