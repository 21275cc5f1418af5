/*
 * Inflates the recycler footer row and binds its LinearLayout root twice, as rootView and as
 * container, along with one child found by id. The layout_edit lookup is the only one that can
 * fail, and it throws a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class ItemRecyclerFooterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout layoutEdit;

  public ItemRecyclerFooterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull LinearLayout layoutEdit) {
    this.rootView = rootView;
    this.container = container;
    this.layoutEdit = layoutEdit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recycler_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the required view that is missing.
    int id;
    missingId: {
      // container is the inflated root itself, not a child lookup, so it can never be the missing
      // view; the cast fails only if the root is not a LinearLayout.
      LinearLayout container = (LinearLayout) root;
      id = R.id.layout_edit;
      // If this is null, the break leaves id set to layout_edit, which is then the id named in the
      // exception.
      LinearLayout layoutEdit = (LinearLayout) root.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      // rootView and container end up as the same object, so changing one changes the other.
      return new ItemRecyclerFooterBinding((LinearLayout) root, container, layoutEdit);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
