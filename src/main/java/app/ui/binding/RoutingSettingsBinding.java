/*
 * Binds the routing-settings screen. inflate finds a TabLayout and a ViewPager2 by id under a
 * LinearLayout root and stores them in final fields. The tab strip is checked before the pager,
 * and the first missing one is named in the thrown exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.solrarix.vs.bestfaster.R;

public final class RoutingSettingsBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TabLayout tablayout;

    @NonNull
    public final ViewPager2 viewpager;

    public RoutingSettingsBinding(@NonNull LinearLayout linearLayout, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager2) {
        this.root = linearLayout;
        this.tablayout = tabLayout;
        this.viewpager = viewPager2;
    }

    @NonNull
    public static RoutingSettingsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Uses no parent and never attaches, so the caller adds getRoot to its window or
        // container.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static RoutingSettingsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true, viewGroup must be non-null and gets the view
        // through addView.
        View inflate = layoutInflater.inflate(R.layout.activity_routing_settings, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // i follows the current lookup, so the error message can name the id that failed,
        // tablayout or viewpager.
        int i = R.id.tablayout;
        TabLayout tabLayout = (TabLayout) inflate.findViewById(R.id.tablayout);
        if (tabLayout != null) {
            i = R.id.viewpager;
            ViewPager2 viewPager2 = (ViewPager2) inflate.findViewById(R.id.viewpager);
            if (viewPager2 != null) {
                // The root is cast to LinearLayout only once both children exist. A different root
                // type raises ClassCastException here.
                return new RoutingSettingsBinding((LinearLayout) inflate, tabLayout, viewPager2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
