/*
 * Inflates a list item that shows one QR code image and binds its LinearLayout root and the
 * ImageView with id iv_qcode. The three-argument inflate attaches to the parent only on request,
 * then requires that image view and throws a NullPointerException naming its id when it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solrarix.vs.bestfaster.R;

public final class ItemQrcodeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView qrCodeImage;

  public ItemQrcodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView qrCodeImage) {
    this.rootView = rootView;
    this.qrCodeImage = qrCodeImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflate call so the root returned here is the item itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.item_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Leaves the block with the id of the required view that is missing.
    int id;
    missingId: {
      id = R.id.iv_qcode;
      ImageView qrCodeImage = (ImageView) root.findViewById(id);
      if (qrCodeImage == null) {
        break missingId;
      }

      // The cast makes a LinearLayout top-level element in item_qrcode a requirement.
      return new ItemQrcodeBinding((LinearLayout) root, qrCodeImage);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
