/*
 * Inflates one row of the bypass list, which has a check box, an icon and two text views under a
 * LinearLayout root. inflate looks up the children in the order check box, icon, name, package
 * name. The first one missing ends the lookups with a NullPointerException that carries its
 * resource name. The casts tie each id to an AppCompat widget type, so swapping the widget in the
 * layout without changing the field type fails at runtime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class ItemRecyclerBypassListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView packageNameText;

  public ItemRecyclerBypassListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull AppCompatImageView icon,
      @NonNull AppCompatTextView nameText, @NonNull AppCompatTextView packageNameText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.icon = icon;
    this.nameText = nameText;
    this.packageNameText = packageNameText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerBypassListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerBypassListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is not attached here, so a RecyclerView row can be inflated against its list and
    // still be attached by the list itself when attachToParent is false.
    View root = inflater.inflate(R.layout.item_recycler_bypass_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.check_box;
      AppCompatCheckBox checkBox = (AppCompatCheckBox) root.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      // This id is taken from another package's R class rather than the app's, so the layout's
      // icon view must use that same id or this lookup returns null.
      id = com.applovin.sdk.R.id.icon;
      AppCompatImageView icon = (AppCompatImageView) root.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatTextView nameText = (AppCompatTextView) root.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.package_name;
      AppCompatTextView packageNameText = (AppCompatTextView) root.findViewById(id);
      if (packageNameText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; the four children have already
      // been checked for null above.
      return new ItemRecyclerBypassListBinding((LinearLayout) root, checkBox, icon, nameText,
          packageNameText);
    }
    // getResourceName resolves the id to a full package:type/name string, so the message shows
    // which package the missing id came from.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
