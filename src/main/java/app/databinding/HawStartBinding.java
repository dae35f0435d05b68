/*
 * Inflates the haw_start layout without a parent and keeps its root and progress bar. findViewById
 * returns null for the bar if the layout has no such id, and getRoot returns the root to show.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

import com.hawold.ufo.pinkvpn.R;

public final class HawStartBinding implements ViewBinding {
    private final View rootView;
    public final ProgressBar progressBar;

    private HawStartBinding(View rootView) {
        this.rootView = rootView;
        this.progressBar = rootView.findViewById(R.id.progressBar);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static HawStartBinding inflate(LayoutInflater inflater) {
        return new HawStartBinding(inflater.inflate(R.layout.haw_start, null, false));
    }
}
