/*
 * Inflates the haw_result layout and finds its back button, result and title images, status text
 * and ad container once in the private constructor, so a screen reads them as fields. inflate is
 * the only way to make one, and getRoot hands back the inflated root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.hawold.ufo.pinkvpn.R;

public final class HawResultBinding implements ViewBinding {
    private final View rootView;
    public final Button backButton;
    public final ImageView resultImage;
    public final ImageView titleImage;
    public final TextView statusText;
    public final FrameLayout adContainer;

    private HawResultBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.backButton);
        this.resultImage = rootView.findViewById(R.id.resultImage);
        this.titleImage = rootView.findViewById(R.id.titleImage);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.adContainer = rootView.findViewById(R.id.adContainer);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static HawResultBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the root detached, and setContentView
        // attaches it later.
        return new HawResultBinding(inflater.inflate(R.layout.haw_result, null, false));
    }
}
