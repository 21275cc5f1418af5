/*
 * Binds the subscription settings screen: a RelativeLayout root containing a CoordinatorLayout and
 * a RecyclerView, both found by id. inflate checks them in that order and names the first missing
 * one in a NullPointerException. When both exist, the constructor stores them with the root in
 * final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class SubSettingBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout mainContent;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RelativeLayout root;

    public SubSettingBinding(@NonNull RelativeLayout relativeLayout, @NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView recyclerView2) {
        this.root = relativeLayout;
        this.mainContent = coordinatorLayout;
        this.recyclerView = recyclerView2;
    }

    @NonNull
    public static SubSettingBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Passes no parent, so the view is neither attached nor given layout parameters from a
        // container.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static SubSettingBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true, viewGroup must be non-null or addView
        // throws.
        View inflate = layoutInflater.inflate(R.layout.activity_sub_setting, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // i holds the id being looked up, which gives the error message its resource name,
        // main_content or recycler_view.
        int i = R.id.main_content;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) inflate.findViewById(R.id.main_content);
        if (coordinatorLayout != null) {
            i = R.id.recycler_view;
            RecyclerView recyclerView2 = (RecyclerView) inflate.findViewById(R.id.recycler_view);
            if (recyclerView2 != null) {
                // The root is cast to RelativeLayout only after both lookups succeed. Any other
                // root type throws ClassCastException.
                return new SubSettingBinding((RelativeLayout) inflate, coordinatorLayout, recyclerView2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
