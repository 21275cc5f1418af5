/*
 * Inflates a subscription-settings list row and binds its LinearLayout root, a card, several
 * layouts and two text views. inflate looks up the children in the order chk_enable,
 * info_container, item_cardview, layout_edit, layout_share, tv_name, tv_url. The inflated root is
 * also stored as layoutRoot. A missing child stops the sequence with a NullPointerException naming
 * its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class ItemRecyclerSubSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so the chk_enable element in the layout must be a LinearLayout or a
   * subclass for the cast at the lookup to succeed.
   */
  @NonNull
  public final LinearLayout chkEnable;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final LinearLayout layoutRoot;

  /**
   * Found by the item_cardview id, not card_view, so this row's layout must use that id.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout layoutEdit;

  @NonNull
  public final LinearLayout layoutShare;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvUrl;

  public ItemRecyclerSubSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chkEnable, @NonNull LinearLayout infoContainer,
      @NonNull LinearLayout layoutRoot, @NonNull CardView cardView,
      @NonNull LinearLayout layoutEdit, @NonNull LinearLayout layoutShare,
      @NonNull TextView tvName, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.chkEnable = chkEnable;
    this.infoContainer = infoContainer;
    this.layoutRoot = layoutRoot;
    this.cardView = cardView;
    this.layoutEdit = layoutEdit;
    this.layoutShare = layoutShare;
    this.tvName = tvName;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerSubSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerSubSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching happens separately below.
    View root = inflater.inflate(R.layout.item_recycler_sub_setting, parent, false);
    // attachToParent true with a null parent fails at addView, so callers that pass no parent must
    // pass false.
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.chk_enable;
      LinearLayout chkEnable = (LinearLayout) root.findViewById(id);
      if (chkEnable == null) {
        break missingId;
      }

      id = R.id.info_container;
      LinearLayout infoContainer = (LinearLayout) root.findViewById(id);
      if (infoContainer == null) {
        break missingId;
      }

      // The root is used directly and cast without a null check; a root that is not a LinearLayout
      // throws ClassCastException here.
      LinearLayout layoutRoot = (LinearLayout) root;

      id = R.id.item_cardview;
      CardView cardView = (CardView) root.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.layout_edit;
      LinearLayout layoutEdit = (LinearLayout) root.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.layout_share;
      LinearLayout layoutShare = (LinearLayout) root.findViewById(id);
      if (layoutShare == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = (TextView) root.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView tvUrl = (TextView) root.findViewById(id);
      if (tvUrl == null) {
        break missingId;
      }

      // layoutRoot is passed as both rootView and layoutRoot, so both fields are the same view.
      return new ItemRecyclerSubSettingBinding(layoutRoot, chkEnable, infoContainer,
          layoutRoot, cardView, layoutEdit, layoutShare, tvName, tvUrl);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
