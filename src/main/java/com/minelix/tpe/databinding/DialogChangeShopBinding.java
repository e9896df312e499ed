/*
 * Holds typed references to the dialog_change_shop layout, a LinearLayout with two buttons and a
 * text view for the current shop reference. inflate builds the tree and calls bind, which returns
 * a binding only when all three views are present and otherwise throws, naming the first missing
 * one.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minelix.tpe.R;
import com.google.android.material.button.MaterialButton;

public final class DialogChangeShopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnChangeShop;

  @NonNull
  public final MaterialButton btnContinueSameShop;

  @NonNull
  public final TextView tvCurrentShopRef;

  /**
   * Only bind calls this, after confirming each view exists.
   */
  private DialogChangeShopBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnChangeShop, @NonNull MaterialButton btnContinueSameShop,
      @NonNull TextView tvCurrentShopRef) {
    this.rootView = rootView;
    this.btnChangeShop = btnChangeShop;
    this.btnContinueSameShop = btnContinueSameShop;
    this.tvCurrentShopRef = tvCurrentShopRef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeShopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeShopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only provides layout parameters. Attaching is done separately so the
    // inflated root is what reaches bind.
    View root = inflater.inflate(R.layout.dialog_change_shop, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a tree from any source, but its root must be a LinearLayout, or the cast before
   * construction fails.
   */
  @NonNull
  public static DialogChangeShopBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so a break leaves it naming the view that was not found.
    missingId: {
      id = R.id.btnChangeShop;
      MaterialButton btnChangeShop = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeShop == null) {
        break missingId;
      }

      id = R.id.btnContinueSameShop;
      MaterialButton btnContinueSameShop = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueSameShop == null) {
        break missingId;
      }

      id = R.id.tvCurrentShopRef;
      TextView tvCurrentShopRef = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentShopRef == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new DialogChangeShopBinding((LinearLayout) rootView, btnChangeShop, btnContinueSameShop,
          tvCurrentShopRef);
    }
    // The numeric ID is resolved to its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
