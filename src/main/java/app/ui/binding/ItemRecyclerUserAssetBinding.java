/*
 * Inflates a user asset list row and returns its LinearLayout root with a name text view, a
 * properties text view and a remove layout. inflate looks these up by id in that order. The first
 * one missing makes it throw a NullPointerException naming the id, so the constructor is reached
 * only when all three are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class ItemRecyclerUserAssetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvAssetName;

  @NonNull
  public final TextView tvAssetProperties;

  @NonNull
  public final LinearLayout layoutRemove;

  public ItemRecyclerUserAssetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAssetName, @NonNull TextView tvAssetProperties,
      @NonNull LinearLayout layoutRemove) {
    this.rootView = rootView;
    this.tvAssetName = tvAssetName;
    this.tvAssetProperties = tvAssetProperties;
    this.layoutRemove = layoutRemove;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerUserAssetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerUserAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the row root itself; the parent, if given, only sets its
    // layout params.
    View root = inflater.inflate(R.layout.item_recycler_user_asset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is assigned before each lookup so that after a break it still names the view that was
    // missing.
    missingId: {
      id = R.id.asset_name;
      TextView tvAssetName = (TextView) root.findViewById(id);
      if (tvAssetName == null) {
        break missingId;
      }

      id = R.id.asset_properties;
      TextView tvAssetProperties = (TextView) root.findViewById(id);
      if (tvAssetProperties == null) {
        break missingId;
      }

      id = R.id.layout_remove;
      LinearLayout layoutRemove = (LinearLayout) root.findViewById(id);
      if (layoutRemove == null) {
        break missingId;
      }

      // The cast requires item_recycler_user_asset to have a LinearLayout at its top level.
      return new ItemRecyclerUserAssetBinding((LinearLayout) root, tvAssetName,
          tvAssetProperties, layoutRemove);
    }
    // For example, if only layout_remove is missing, both text views were found, and the message
    // ends with layout_remove's full resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
