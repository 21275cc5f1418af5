package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

/**
 * Typed handles for R.layout.activity_server: a ScrollView root with the manual entry's EditTexts.
 */
public final class ServerBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final EditText etRemarks;

    @NonNull
    public final EditText etAddress;

    @NonNull
    public final EditText etPort;

    @NonNull
    public final EditText etId;

    @NonNull
    public final EditText etSecurity;

    public ServerBinding(@NonNull ScrollView scrollView, @NonNull EditText remarks, @NonNull EditText address, @NonNull EditText port, @NonNull EditText id, @NonNull EditText security) {
        this.root = scrollView;
        this.etRemarks = remarks;
        this.etAddress = address;
        this.etPort = port;
        this.etId = id;
        this.etSecurity = security;
    }

    @NonNull
    public static ServerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static ServerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_server, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // Each id in turn; the exception names the first one missing.
        int[] ids = {R.id.et_remarks, R.id.et_address, R.id.et_port, R.id.et_id, R.id.et_security};
        EditText[] views = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = (EditText) inflate.findViewById(ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(ids[i])));
            }
        }
        return new ServerBinding((ScrollView) inflate, views[0], views[1], views[2], views[3], views[4]);
    }
}
