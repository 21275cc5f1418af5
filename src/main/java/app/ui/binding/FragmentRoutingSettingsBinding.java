/*
 * Inflates the routing settings layout and returns its FrameLayout root and the single EditText
 * inside it. inflate builds the view tree, attaches it to the parent only when asked, and then
 * requires the et_routing_content view to be present. If it is missing, a NullPointerException
 * naming that id is thrown instead of a binding being returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class FragmentRoutingSettingsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final EditText routingContent;

  public FragmentRoutingSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull EditText routingContent) {
    this.rootView = rootView;
    this.routingContent = routingContent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoutingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoutingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; addView below does the attaching, and only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_routing_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the required view that is missing.
    int id;
    missingId: {
      id = R.id.et_routing_content;
      EditText routingContent = (EditText) root.findViewById(id);
      if (routingContent == null) {
        break missingId;
      }

      // The top-level element of fragment_routing_settings must be a FrameLayout, or this cast
      // throws ClassCastException.
      return new FragmentRoutingSettingsBinding((FrameLayout) root, routingContent);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
