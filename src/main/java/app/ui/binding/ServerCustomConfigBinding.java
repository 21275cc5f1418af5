/*
 * Binds the custom-config editing screen. inflate finds a TextProcessor editor widget and a
 * remarks text field by id, then wraps them with the ScrollView root. The editor is checked first.
 * A missing view stops the lookups and is named in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.blacksquircle.ui.editorkit.widget.TextProcessor;
import com.solrarix.vs.bestfaster.R;

public final class ServerCustomConfigBinding implements ViewBinding {

    @NonNull
    public final TextProcessor codeEditor;

    @NonNull
    public final EditText remarks;

    @NonNull
    public final ScrollView root;

    /**
     * The editor comes before the remarks field in the parameter list, the same order as the call
     * in inflate.
     */
    public ServerCustomConfigBinding(@NonNull ScrollView scrollView, @NonNull TextProcessor textProcessor, @NonNull EditText editText) {
        this.root = scrollView;
        this.codeEditor = textProcessor;
        this.remarks = editText;
    }

    @NonNull
    public static ServerCustomConfigBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Uses no parent and never attaches, so layout parameters and placement are up to the
        // caller.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override 
    public View getRoot() {
        return this.root;
    }

    @NonNull
    public static ServerCustomConfigBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated without attaching. With attachToParent true, viewGroup must be non-null because addView is
        // called on it.
        View inflate = layoutInflater.inflate(R.layout.activity_server_custom_config, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // The editor's id is editor and the remarks field's id is et_remarks. i holds whichever is
        // being looked up, for the error text.
        int i = R.id.editor;
        TextProcessor textProcessor = (TextProcessor) inflate.findViewById(R.id.editor);
        if (textProcessor != null) {
            i = R.id.et_remarks;
            EditText editText = (EditText) inflate.findViewById(R.id.et_remarks);
            if (editText != null) {
                // The root is cast to ScrollView last, once both children are found.
                return new ServerCustomConfigBinding((ScrollView) inflate, textProcessor, editText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
