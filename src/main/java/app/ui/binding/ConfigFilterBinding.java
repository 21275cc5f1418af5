/*
 * Binds the config-filter dialog layout. inflate finds the keyword text field and the subscription
 * spinner by id and wraps them with the ScrollView root. Lookups run in a fixed order and stop at
 * the first missing view, which is reported by resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class ConfigFilterBinding implements ViewBinding {
    @NonNull
    public final EditText keyword;

    @NonNull
    public final ScrollView root;

    @NonNull
    public final Spinner subscriptionSpinner;

    public ConfigFilterBinding(@NonNull ScrollView scrollView, @NonNull EditText editText, @NonNull Spinner spinner) {
        this.root = scrollView;
        this.keyword = editText;
        this.subscriptionSpinner = spinner;
    }

    @NonNull
    public static ConfigFilterBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Uses no parent and never attaches, so the caller must add getRoot to a container itself.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static ConfigFilterBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true, viewGroup must be non-null and gets the view
        // through addView.
        View inflate = layoutInflater.inflate(R.layout.dialog_config_filter, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // i moves ahead of each lookup, so the thrown message names whichever id came back null.
        int i = R.id.et_keyword;
        EditText editText = (EditText) inflate.findViewById(R.id.et_keyword);
        if (editText != null) {
            i = R.id.sp_subscriptionId;
            Spinner spinner = (Spinner) inflate.findViewById(R.id.sp_subscriptionId);
            if (spinner != null) {
                // The root is cast to ScrollView only after both children are found. Any other
                // root type throws ClassCastException.
                return new ConfigFilterBinding((ScrollView) inflate, editText, spinner);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
