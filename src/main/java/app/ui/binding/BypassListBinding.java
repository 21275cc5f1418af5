/*
 * Binds the bypass-list screen layout to typed fields. inflate builds the view tree, looks up
 * eight required children by id in a fixed order, and passes them with the root to the
 * constructor. Every field is final and set once, so callers keep one binding per inflated tree
 * and reach views through it instead of calling findViewById again. The one-argument inflate
 * covers the case with no parent. The three-argument form lets a caller supply a parent to
 * generate layout parameters, and can optionally attach the view to it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class BypassListBinding implements ViewBinding {
    @NonNull
    public final LinearLayout containerBypassApps;

    @NonNull
    public final LinearLayout containerPerAppProxy;

    @NonNull
    public final LinearLayout headerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * The inflated layout's top view and the view the child lookups search. getRoot returns it.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final SwitchCompat switchBypassApps;

    @NonNull
    public final SwitchCompat switchPerAppProxy;

    @NonNull
    public final AppCompatTextView tvBypassApps;

    /**
     * Arguments are positional: the root comes first, then the children in the order inflate finds
     * them. Several share a type (four LinearLayout, two SwitchCompat), so swapping two of them
     * compiles but binds the wrong views.
     */
    public BypassListBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3, @NonNull LinearLayout linearLayout4, @NonNull ProgressBar progressBar2, @NonNull RecyclerView recyclerView2, @NonNull SwitchCompat switchCompat, @NonNull SwitchCompat switchCompat2, @NonNull AppCompatTextView tv_bypass_apps) {
        this.root = linearLayout;
        this.containerBypassApps = linearLayout2;
        this.containerPerAppProxy = linearLayout3;
        this.headerView = linearLayout4;
        this.progressBar = progressBar2;
        this.recyclerView = recyclerView2;
        this.switchBypassApps = switchCompat;
        this.switchPerAppProxy = switchCompat2;
        this.tvBypassApps = tv_bypass_apps;
    }

    @NonNull
    public static BypassListBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // A null parent gives the root's layout attributes no container to build LayoutParams
        // from, and the view is never attached. The caller must add getRoot somewhere itself.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static BypassListBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The inflater never attaches; attaching is done by the addView below. When attachToParent is true,
        // viewGroup must be non-null or addView throws.
        View inflate = layoutInflater.inflate(R.layout.activity_bypass_list, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // i is set to each id just before its lookup. When a lookup returns null, the exception
        // below names that first missing view, and later lookups are skipped.
        int i = R.id.container_bypass_apps;
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.container_bypass_apps);
        if (linearLayout != null) {
            i = R.id.container_per_app_proxy;
            LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.container_per_app_proxy);
            if (linearLayout2 != null) {
                i = R.id.header_view;
                LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.header_view);
                if (linearLayout3 != null) {
                    // The progress bar is found under the id pb_waiting, so the field name does
                    // not match its layout id.
                    i = R.id.pb_waiting;
                    ProgressBar progressBar2 = (ProgressBar) inflate.findViewById(R.id.pb_waiting);
                    if (progressBar2 != null) {
                        i = R.id.recycler_view;
                        RecyclerView recyclerView2 = (RecyclerView) inflate.findViewById(R.id.recycler_view);
                        if (recyclerView2 != null) {
                            i = R.id.switch_bypass_apps;
                            // The two switches share a type and are told apart only by id:
                            // switch_bypass_apps goes to switchBypassApps and switch_per_app_proxy
                            // goes to switchPerAppProxy.
                            SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.switch_bypass_apps);
                            if (switchCompat != null) {
                                i = R.id.switch_per_app_proxy;
                                SwitchCompat switchCompat2 = (SwitchCompat) inflate.findViewById(R.id.switch_per_app_proxy);
                                if (switchCompat2 != null) {
                                    i = R.id.tv_bypass_apps;
                                    AppCompatTextView appCompatTextView = (AppCompatTextView) inflate.findViewById(R.id.tv_bypass_apps);
                                    if (appCompatTextView != null) {
                                        // The root is cast to LinearLayout only after every child
                                        // is found. A layout whose top element is another type
                                        // fails here with ClassCastException, not with the
                                        // NullPointerException below.
                                        return new BypassListBinding((LinearLayout) inflate, linearLayout, linearLayout2, linearLayout3, progressBar2, recyclerView2, switchCompat, switchCompat2, appCompatTextView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup. When attachToParent was true, the view has already been added to
        // viewGroup at this point.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
