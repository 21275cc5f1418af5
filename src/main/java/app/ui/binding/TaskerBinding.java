/*
 * Binds the tasker screen layout: a LinearLayout root containing a ListView and a start-service
 * switch. inflate looks them up by id, list first, and throws a NullPointerException naming the
 * first missing one. Otherwise it builds the binding with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class TaskerBinding implements ViewBinding {
    @NonNull
    public final ListView listView;

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final SwitchCompat switchStartService;

    public TaskerBinding(@NonNull LinearLayout linearLayout, @NonNull ListView listView2, @NonNull SwitchCompat switchCompat) {
        this.root = linearLayout;
        this.listView = listView2;
        this.switchStartService = switchCompat;
    }

    @NonNull
    public static TaskerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent is given and nothing is attached, so the caller adds getRoot itself.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static TaskerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true, viewGroup must be non-null for addView.
        View inflate = layoutInflater.inflate(R.layout.activity_tasker, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // The list's id is listview, all lowercase. i carries it so a failed lookup is reported by
        // name.
        int i = R.id.listview;
        ListView listView2 = (ListView) inflate.findViewById(R.id.listview);
        if (listView2 != null) {
            i = R.id.switch_start_service;
            SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.switch_start_service);
            if (switchCompat != null) {
                // The root cast to LinearLayout follows the two successful lookups.
                return new TaskerBinding((LinearLayout) inflate, listView2, switchCompat);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
