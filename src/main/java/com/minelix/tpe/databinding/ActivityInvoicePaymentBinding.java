/*
 * Holds the views of the invoice payment layout as typed final fields, so callers reach each
 * widget without repeating id lookups. Either inflate overload hands the new tree to bind, which
 * resolves every required child by id and only then calls the private constructor. A returned
 * instance therefore has all nineteen view fields set. If any child is absent, no instance is
 * built and bind throws. The fields point at the live views in the inflated tree, and the class
 * keeps no other state.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minelix.tpe.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * The constructor is private, so bind is the only way to get an instance, and holding one keeps
 * the whole view tree reachable.
 */
public final class ActivityInvoicePaymentBinding implements ViewBinding {
  /**
   * bind casts the passed root to this type, so the layout's root element must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomActions;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnProceedPayment;

  /**
   * Typed TextInputEditText, so the view under R.id.etPhoneNumber must be that class or a
   * subclass; a plain EditText there fails with ClassCastException inside bind.
   */
  @NonNull
  public final TextInputEditText etPhoneNumber;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout loadingOverlay;

  /**
   * Each radio button and rgNetwork is found separately by its own id; bind does not check that
   * the buttons sit inside the group.
   */
  @NonNull
  public final RadioButton rbMoov;

  @NonNull
  public final RadioButton rbMtn;

  @NonNull
  public final RadioButton rbOrange;

  @NonNull
  public final RadioGroup rgNetwork;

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
  public final TextView tvShopIFU;

  @NonNull
  public final TextView tvShopName;

  @NonNull
  public final TextView tvTotalAmount;

  private ActivityInvoicePaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomActions, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnProceedPayment,
      @NonNull TextInputEditText etPhoneNumber, @NonNull LinearLayout header,
      @NonNull LinearLayout loadingOverlay, @NonNull RadioButton rbMoov,
      @NonNull RadioButton rbMtn, @NonNull RadioButton rbOrange, @NonNull RadioGroup rgNetwork,
      @NonNull TextView tvCodeMECeFDGI, @NonNull TextView tvCounters, @NonNull TextView tvDateTime,
      @NonNull TextView tvInvoiceUid, @NonNull TextView tvNIM, @NonNull TextView tvShopIFU,
      @NonNull TextView tvShopName, @NonNull TextView tvTotalAmount) {
    this.rootView = rootView;
    this.bottomActions = bottomActions;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnProceedPayment = btnProceedPayment;
    this.etPhoneNumber = etPhoneNumber;
    this.header = header;
    this.loadingOverlay = loadingOverlay;
    this.rbMoov = rbMoov;
    this.rbMtn = rbMtn;
    this.rbOrange = rbOrange;
    this.rgNetwork = rgNetwork;
    this.tvCodeMECeFDGI = tvCodeMECeFDGI;
    this.tvCounters = tvCounters;
    this.tvDateTime = tvDateTime;
    this.tvInvoiceUid = tvInvoiceUid;
    this.tvNIM = tvNIM;
    this.tvShopIFU = tvShopIFU;
    this.tvShopName = tvShopName;
    this.tvTotalAmount = tvTotalAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInvoicePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInvoicePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout's own root
    // rather than the parent, and bind receives that root; the parent only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_invoice_payment, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInvoicePaymentBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its id.
    int id;
    // A failed check breaks out with id still holding the id that failed. For example, if
    // btnCancel and tvNIM are both absent, the search stops at btnCancel, the fourth lookup, and
    // only it is named.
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

      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnProceedPayment;
      MaterialButton btnProceedPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnProceedPayment == null) {
        break missingId;
      }

      id = R.id.etPhoneNumber;
      TextInputEditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.rbMoov;
      RadioButton rbMoov = ViewBindings.findChildViewById(rootView, id);
      if (rbMoov == null) {
        break missingId;
      }

      id = R.id.rbMtn;
      RadioButton rbMtn = ViewBindings.findChildViewById(rootView, id);
      if (rbMtn == null) {
        break missingId;
      }

      id = R.id.rbOrange;
      RadioButton rbOrange = ViewBindings.findChildViewById(rootView, id);
      if (rbOrange == null) {
        break missingId;
      }

      id = R.id.rgNetwork;
      RadioGroup rgNetwork = ViewBindings.findChildViewById(rootView, id);
      if (rgNetwork == null) {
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

      // The root cast runs only after all lookups succeed, so a wrong root class gives
      // ClassCastException, not the missing-view message.
      return new ActivityInvoicePaymentBinding((ConstraintLayout) rootView, bottomActions, btnBack,
          btnCancel, btnProceedPayment, etPhoneNumber, header, loadingOverlay, rbMoov, rbMtn,
          rbOrange, rgNetwork, tvCodeMECeFDGI, tvCounters, tvDateTime, tvInvoiceUid, tvNIM,
          tvShopIFU, tvShopName, tvTotalAmount);
    }
    // getResourceName turns the int id into its package:type/entry name, which is readable in a
    // crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
