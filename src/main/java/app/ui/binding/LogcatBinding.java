/*
 * Binds the logcat screen layout. inflate finds a progress bar, a scroll view and a text view by
 * id, and the constructor stores them with the RelativeLayout root. The checks run in the order
 * progress bar, scroll view, text view. The first missing view stops the chain and is named in the
 * thrown exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class LogcatBinding implements ViewBinding {
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final ScrollView logScrollView;

    @NonNull
    public final TextView logText;

    /**
     * Parameter order matters: the root first, then the progress bar, scroll view and text view,
     * matching the call in inflate.
     */
    public LogcatBinding(@NonNull RelativeLayout relativeLayout, @NonNull ProgressBar progressBar2, @NonNull ScrollView scrollView, @NonNull TextView textView) {
        this.root = relativeLayout;
        this.progressBar = progressBar2;
        this.logScrollView = scrollView;
        this.logText = textView;
    }

    @NonNull
    public static LogcatBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // A shortcut with no parent: the view is neither attached nor given layout parameters from
        // a container.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static LogcatBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true the view goes to viewGroup through addView,
        // so viewGroup must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.activity_logcat, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // i always holds the id of the lookup in progress, so the exception text reflects the
        // first null result.
        int i = R.id.pb_waiting;
        ProgressBar progressBar2 = (ProgressBar) inflate.findViewById(R.id.pb_waiting);
        if (progressBar2 != null) {
            i = R.id.sv_logcat;
            ScrollView scrollView = (ScrollView) inflate.findViewById(R.id.sv_logcat);
            if (scrollView != null) {
                i = R.id.tv_logcat;
                TextView textView = (TextView) inflate.findViewById(R.id.tv_logcat);
                if (textView != null) {
                    // Casting the root to RelativeLayout comes last, after every child is known to
                    // exist.
                    return new LogcatBinding((RelativeLayout) inflate, progressBar2, scrollView, textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
