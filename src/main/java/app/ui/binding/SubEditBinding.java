/*
 * Binds the subscription edit screen. inflate finds an enable checkbox and two text fields,
 * remarks and URL, by id and stores them with the ScrollView root. Lookups run checkbox, remarks,
 * URL and stop at the first missing one, which the exception names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class SubEditBinding implements ViewBinding {
    @NonNull
    public final AppCompatCheckBox enableCheckBox;

    @NonNull
    public final EditText remarks;

    @NonNull
    public final ScrollView root;

    @NonNull
    public final EditText url;

    /**
     * remarks and url are both EditText, so argument order alone decides which field each lands
     * in. inflate passes et_remarks as editText and et_url as editText2.
     */
    public SubEditBinding(@NonNull ScrollView scrollView, @NonNull AppCompatCheckBox appCompatCheckBox, @NonNull EditText editText, @NonNull EditText editText2) {
        this.root = scrollView;
        this.enableCheckBox = appCompatCheckBox;
        this.remarks = editText;
        this.url = editText2;
    }

    @NonNull
    public static SubEditBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Uses no parent and never attaches, so the caller must add getRoot to a container.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static SubEditBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. When attachToParent is true, viewGroup must be non-null and receives the
        // view through addView.
        View inflate = layoutInflater.inflate(R.layout.activity_sub_edit, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // i is reassigned before each lookup, so the thrown message names the first id that
        // returned null.
        int i = R.id.chk_enable;
        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) inflate.findViewById(R.id.chk_enable);
        if (appCompatCheckBox != null) {
            i = R.id.et_remarks;
            EditText editText = (EditText) inflate.findViewById(R.id.et_remarks);
            if (editText != null) {
                i = R.id.et_url;
                EditText editText2 = (EditText) inflate.findViewById(R.id.et_url);
                if (editText2 != null) {
                    // The root is cast to ScrollView only after all three children are found.
                    return new SubEditBinding((ScrollView) inflate, appCompatCheckBox, editText, editText2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
