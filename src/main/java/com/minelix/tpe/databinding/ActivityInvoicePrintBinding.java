/*
 * Holds the views of the invoice print layout, which has a QR image, an items container, shop
 * details and finish, print and share buttons, as typed final fields. Control runs from either
 * inflate overload into bind, which resolves every required child by id before calling the private
 * constructor. Any returned instance has all twenty view fields set. If one child is missing, bind
 * throws and no object exists. The fields refer to the live views in the inflated tree, with no
 * other state kept.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minelix.tpe.R;
import com.google.android.material.button.MaterialButton;

/**
 * Instances come only from bind, since the constructor is private; a held instance keeps the whole
 * view tree reachable.
 */
public final class ActivityInvoicePrintBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the layout's root element must be of that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomActions;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnFinish;

  @NonNull
  public final MaterialButton btnPrint;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final LinearLayout header;

  /**
   * Looked up by R.id.ivQrCode, while the text field uses R.id.tvQRCode; ids are matched exactly,
   * so their differing case must match the layout.
   */
  @NonNull
  public final ImageView ivQrCode;

  /**
   * Only the container itself is bound. Any rows added to it at run time get no fields here and
   * must be reached through this LinearLayout.
   */
  @NonNull
  public final LinearLayout layoutItemsTable;

  @NonNull
  public final TextView tvCodeMECeFDGI;

  @NonNull
  public final TextView tvCounters;

  @NonNull
  public final TextView tvDateTime;

  @NonNull
  public final TextView tvInvoiceUid;

  @NonNull
  public final TextView tvNIM;

  @NonNull
  public final TextView tvQRCode;

  @NonNull
  public final TextView tvRefundStatus;

  @NonNull
  public final TextView tvShopAddress;

  @NonNull
  public final TextView tvShopContact;

  @NonNull
  public final TextView tvShopIFU;

  @NonNull
  public final TextView tvShopName;

  @NonNull
  public final TextView tvTotalAmount;

  /**
   * Reached only once all lookups succeed. Most parameters are TextViews in a row, so an argument
   * swapped in order would compile and bind the wrong view without any error.
   */
  private ActivityInvoicePrintBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomActions, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnFinish, @NonNull MaterialButton btnPrint,
      @NonNull MaterialButton btnShare, @NonNull LinearLayout header, @NonNull ImageView ivQrCode,
      @NonNull LinearLayout layoutItemsTable, @NonNull TextView tvCodeMECeFDGI,
      @NonNull TextView tvCounters, @NonNull TextView tvDateTime, @NonNull TextView tvInvoiceUid,
      @NonNull TextView tvNIM, @NonNull TextView tvQRCode, @NonNull TextView tvRefundStatus,
      @NonNull TextView tvShopAddress, @NonNull TextView tvShopContact, @NonNull TextView tvShopIFU,
      @NonNull TextView tvShopName, @NonNull TextView tvTotalAmount) {
    this.rootView = rootView;
    this.bottomActions = bottomActions;
    this.btnBack = btnBack;
    this.btnFinish = btnFinish;
    this.btnPrint = btnPrint;
    this.btnShare = btnShare;
    this.header = header;
    this.ivQrCode = ivQrCode;
    this.layoutItemsTable = layoutItemsTable;
    this.tvCodeMECeFDGI = tvCodeMECeFDGI;
    this.tvCounters = tvCounters;
    this.tvDateTime = tvDateTime;
    this.tvInvoiceUid = tvInvoiceUid;
    this.tvNIM = tvNIM;
    this.tvQRCode = tvQRCode;
    this.tvRefundStatus = tvRefundStatus;
    this.tvShopAddress = tvShopAddress;
    this.tvShopContact = tvShopContact;
    this.tvShopIFU = tvShopIFU;
    this.tvShopName = tvShopName;
    this.tvTotalAmount = tvTotalAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object passed to bind, so changes to it show directly in the displayed
    // tree.
    return rootView;
  }

  @NonNull
  public static ActivityInvoicePrintBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the caller must place getRoot into a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInvoicePrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's root rather than the
    // parent, which bind needs. Attaching, if wanted, is done by the explicit addView below.
    View root = inflater.inflate(R.layout.activity_invoice_print, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it
    // unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInvoicePrintBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its id.
    int id;
    // Each failed lookup breaks to the error path with id holding the failing id. If ivQrCode and
    // tvShopName are both absent, the search stops at ivQrCode, the seventh lookup, and the error
    // names only it.
    missingId: {
      id = R.id.bottomActions;
      LinearLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFinish;
      MaterialButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btnPrint;
      MaterialButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.layoutItemsTable;
      LinearLayout layoutItemsTable = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemsTable == null) {
        break missingId;
      }

      id = R.id.tvCodeMECeFDGI;
      TextView tvCodeMECeFDGI = ViewBindings.findChildViewById(rootView, id);
      if (tvCodeMECeFDGI == null) {
        break missingId;
      }

      id = R.id.tvCounters;
      TextView tvCounters = ViewBindings.findChildViewById(rootView, id);
      if (tvCounters == null) {
        break missingId;
      }

      id = R.id.tvDateTime;
      TextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.tvInvoiceUid;
      TextView tvInvoiceUid = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceUid == null) {
        break missingId;
      }

      id = R.id.tvNIM;
      TextView tvNIM = ViewBindings.findChildViewById(rootView, id);
      if (tvNIM == null) {
        break missingId;
      }

      id = R.id.tvQRCode;
      TextView tvQRCode = ViewBindings.findChildViewById(rootView, id);
      if (tvQRCode == null) {
        break missingId;
      }

      id = R.id.tvRefundStatus;
      TextView tvRefundStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRefundStatus == null) {
        break missingId;
      }

      id = R.id.tvShopAddress;
      TextView tvShopAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvShopAddress == null) {
        break missingId;
      }

      id = R.id.tvShopContact;
      TextView tvShopContact = ViewBindings.findChildViewById(rootView, id);
      if (tvShopContact == null) {
        break missingId;
      }

      id = R.id.tvShopIFU;
      TextView tvShopIFU = ViewBindings.findChildViewById(rootView, id);
      if (tvShopIFU == null) {
        break missingId;
      }

      id = R.id.tvShopName;
      TextView tvShopName = ViewBindings.findChildViewById(rootView, id);
      if (tvShopName == null) {
        break missingId;
      }

      id = R.id.tvTotalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // This cast is reached only after every child is found, so a non-ConstraintLayout root
      // surfaces as ClassCastException instead of the missing-view error.
      return new ActivityInvoicePrintBinding((ConstraintLayout) rootView, bottomActions, btnBack,
          btnFinish, btnPrint, btnShare, header, ivQrCode, layoutItemsTable, tvCodeMECeFDGI,
          tvCounters, tvDateTime, tvInvoiceUid, tvNIM, tvQRCode, tvRefundStatus, tvShopAddress,
          tvShopContact, tvShopIFU, tvShopName, tvTotalAmount);
    }
    // Converts the int id to its package:type/entry resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
