/*
 * Binds the splash layout, whose ConstraintLayout root holds one required FrameLayout ad
 * container. With a single child there is no running id variable: the one lookup either succeeds
 * or throws with ad_container's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class SplashLayoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final ConstraintLayout root;

    public SplashLayoutBinding(@NonNull ConstraintLayout constraintLayout, @NonNull FrameLayout frameLayout) {
        this.root = constraintLayout;
        this.adContainer = frameLayout;
    }

    @NonNull
    public static SplashLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Uses no parent and never attaches, so the caller places getRoot itself.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static SplashLayoutBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true, viewGroup must be non-null for addView.
        View inflate = layoutInflater.inflate(R.layout.activity_splash_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        FrameLayout frameLayout = (FrameLayout) inflate.findViewById(R.id.ad_container);
        if (frameLayout != null) {
            // The root is cast to ConstraintLayout here. Another top element type raises
            // ClassCastException instead of the NullPointerException below.
            return new SplashLayoutBinding((ConstraintLayout) inflate, frameLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(R.id.ad_container)));
    }
}
