/*
 * Inflates the net node fragment layout and returns typed references to its root LinearLayout and
 * six child views. The one-argument inflate calls the three-argument form with no parent and no
 * attaching. That form inflates the layout, attaches it if asked, then looks up each child by id
 * in a fixed order. The first lookup that returns null stops the search and throws a
 * NullPointerException naming that id, so a returned binding has no null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class FragmentNetNodeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPing;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView settingText;

  @NonNull
  public final View statusBar;

  /**
   * Stores the views as given without checking them; inflate passes only views it has already
   * found.
   */
  public FragmentNetNodeBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull ImageView ivBack, @NonNull ImageView ivPing, @NonNull RecyclerView recyclerView,
      @NonNull TextView settingText, @NonNull View statusBar) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.ivBack = ivBack;
    this.ivPing = ivPing;
    this.recyclerView = recyclerView;
    this.settingText = settingText;
    this.statusBar = statusBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetNodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent means the root gets no layout params from a container until it
    // is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetNodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false here, the parent, if any, only supplies layout params; attaching happens below,
    // so the lookups run on the same inflated root in both cases.
    View root = inflater.inflate(R.layout.fragment_net_node_layout, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = (FrameLayout) root.findViewById(id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = (ImageView) root.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_ping;
      ImageView ivPing = (ImageView) root.findViewById(id);
      if (ivPing == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView recyclerView = (RecyclerView) root.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.setting;
      TextView settingText = (TextView) root.findViewById(id);
      if (settingText == null) {
        break missingId;
      }

      id = R.id.status_bar;
      View statusBar = root.findViewById(id);
      if (statusBar == null) {
        break missingId;
      }

      // The cast requires the layout's top-level element to be a LinearLayout; any other type
      // throws ClassCastException here.
      return new FragmentNetNodeBinding((LinearLayout) root, adContainer, ivBack, ivPing,
          recyclerView, settingText, statusBar);
    }
    // Reached only by a break, so id still holds the failed lookup; if iv_back is absent, the
    // message ends with that id's full resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
