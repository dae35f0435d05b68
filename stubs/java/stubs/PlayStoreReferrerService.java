// Stand-in for the Play Store's install-referrer service (in com.android.vending, a host app): the binder that the
// installreferrer client binds to, answering the referrer and timestamps that system properties install.referrer* give.
package stubs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    private final Context context;

    public PlayStoreReferrerService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle c(Bundle request) {
        long click = Long.getLong("install.referrer.click", 0L);
        long begin = Long.getLong("install.referrer.begin", 0L);
        Bundle details = new Bundle();
        details.putString("install_referrer",
                System.getProperty("install.referrer", "utm_source=google-play&utm_medium=organic"));
        details.putLong("referrer_click_timestamp_seconds", click);
        details.putLong("install_begin_timestamp_seconds", begin);
        details.putLong("referrer_click_timestamp_server_seconds", click);
        details.putLong("install_begin_timestamp_server_seconds", begin);
        try {
            details.putString("install_version",
                    context.getPackageManager().getPackageInfo(request.getString("package_name"), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // a package that is not installed has no install version
        }
        return details;
    }
}
