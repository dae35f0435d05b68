/*
 * Inflates the home_activity layout and looks up nine views once in the private constructor: the
 * progress bar, the status views, the connected time, the server views and the ad container. The
 * click listeners and Runnables in app.home cast the activity's binding to this class and write
 * these fields directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.hawold.ufo.pinkvpn.R;

public final class HomeActivityBinding implements ViewBinding {
    private final View rootView;
    public final ProgressBar progressBar;
    public final ImageView statusImage;
    public final ImageView connectButton;
    public final TextView statusText;
    public final TextView connectedTime;
    public final ImageView serverIcon;
    public final TextView serverName;
    public final LinearLayout serverButton;
    public final FrameLayout adContainer;

    /**
     * Each lookup gives null if the layout lacks that id, so a renamed id only shows up later, as
     * a null field.
     */
    private HomeActivityBinding(View rootView) {
        this.rootView = rootView;
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.statusImage = rootView.findViewById(R.id.statusImage);
        this.connectButton = rootView.findViewById(R.id.connectButton);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.connectedTime = rootView.findViewById(R.id.connectedTime);
        this.serverIcon = rootView.findViewById(R.id.serverIcon);
        this.serverName = rootView.findViewById(R.id.serverName);
        this.serverButton = rootView.findViewById(R.id.serverButton);
        this.adContainer = rootView.findViewById(R.id.adContainer);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static HomeActivityBinding inflate(LayoutInflater inflater) {
        return new HomeActivityBinding(inflater.inflate(R.layout.home_activity, null, false));
    }
}
