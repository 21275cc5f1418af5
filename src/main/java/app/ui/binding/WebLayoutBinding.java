/*
 * Inflates a web page screen made of a ConstraintLayout root, a navigation bar with a back button
 * and a title, and a WebView. inflate finds each child by id, starting with back, then the nav
 * bar, the title and the WebView. The first null result ends the lookups with a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class WebLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout navBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final WebView webView;

  public WebLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull RelativeLayout navBar, @NonNull TextView titleText, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.navBar = navBar;
    this.titleText = titleText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WebLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to the parent afterward only when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.web_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.back;
      ImageView backButton = (ImageView) root.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.common_web_nav_rl;
      RelativeLayout navBar = (RelativeLayout) root.findViewById(id);
      if (navBar == null) {
        break missingId;
      }

      // The title id comes from another package's R class, so the layout's title TextView must use
      // that id.
      id = com.applovin.sdk.R.id.title;
      TextView titleText = (TextView) root.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.webview;
      // The cast needs the webview element to be a WebView or a subclass of it.
      WebView webView = (WebView) root.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The top-level element of web_layout must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new WebLayoutBinding((ConstraintLayout) root, backButton, navBar, titleText,
          webView);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
