/*
 * Holds typed references to the dialog_shop_reference layout, rooted in a LinearLayout, with
 * cancel, QR scan and validate buttons, history chip and loading containers, and history and error
 * labels. Both inflate overloads end in bind. bind searches for the seven child views in a fixed
 * order and builds the binding only when every one is found. If any is missing, it throws a
 * NullPointerException naming the first missing ID, so no instance with a null field can exist.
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

public final class DialogShopReferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnScanQr;

  @NonNull
  public final MaterialButton btnValidate;

  @NonNull
  public final LinearLayout layoutHistoryChips;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final TextView tvHistoryLabel;

  @NonNull
  public final TextView tvReferenceError;

  /**
   * Private so bind's null checks cannot be bypassed.
   */
  private DialogShopReferenceBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnScanQr,
      @NonNull MaterialButton btnValidate, @NonNull LinearLayout layoutHistoryChips,
      @NonNull LinearLayout layoutLoading, @NonNull TextView tvHistoryLabel,
      @NonNull TextView tvReferenceError) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnScanQr = btnScanQr;
    this.btnValidate = btnValidate;
    this.layoutHistoryChips = layoutHistoryChips;
    this.layoutLoading = layoutLoading;
    this.tvHistoryLabel = tvHistoryLabel;
    this.tvReferenceError = tvReferenceError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShopReferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout parameters declared on the XML root element are not applied. The
    // caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShopReferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the inflated root and not the parent. The
    // optional attach happens in the next step.
    View root = inflater.inflate(R.layout.dialog_shop_reference, parent, false);
    // Requires a non-null parent when true. Otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root passed in must be a LinearLayout, since the constructor call casts it.
   */
  @NonNull
  public static DialogShopReferenceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven lookups share one exit. A null result breaks here with id left on the missing view, so
    // for example a layout without tvHistoryLabel is reported as that ID even if tvReferenceError
    // is also absent.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnScanQr;
      MaterialButton btnScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      id = R.id.btnValidate;
      MaterialButton btnValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnValidate == null) {
        break missingId;
      }

      id = R.id.layoutHistoryChips;
      LinearLayout layoutHistoryChips = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistoryChips == null) {
        break missingId;
      }

      id = R.id.layoutLoading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.tvHistoryLabel;
      TextView tvHistoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryLabel == null) {
        break missingId;
      }

      id = R.id.tvReferenceError;
      TextView tvReferenceError = ViewBindings.findChildViewById(rootView, id);
      if (tvReferenceError == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned non-null.
      return new DialogShopReferenceBinding((LinearLayout) rootView, btnCancel, btnScanQr,
          btnValidate, layoutHistoryChips, layoutLoading, tvHistoryLabel, tvReferenceError);
    }
    // The resource name, not the raw integer, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
