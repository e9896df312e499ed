/*
 * Holds direct references to the views of the checkout layout so callers reach them as typed
 * fields instead of repeated lookups. Either inflate overload loads the layout and hands the root
 * to bind. bind looks up every required child by id in a fixed order and only then calls the
 * private constructor, so any instance that exists has every field filled. The first id that
 * cannot be found stops the lookup and raises a NullPointerException carrying that id's resource
 * name. getRoot gives back the same root view that bind received.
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
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityCheckoutBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to ConstraintLayout, so binding a
   * root of any other type fails with ClassCastException before this is set.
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
  public final MaterialButton btnConfirm;

  @NonNull
  public final TextInputEditText etPhoneNumber;

  @NonNull
  public final TextInputEditText etTotalAmount;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout loadingOverlay;

  @NonNull
  public final RadioButton rbMoov;

  @NonNull
  public final RadioButton rbMtn;

  @NonNull
  public final RadioButton rbOrange;

  @NonNull
  public final RadioGroup rgNetwork;

  @NonNull
  public final TextInputLayout tilPhoneNumber;

  @NonNull
  public final TextInputLayout tilTotalAmount;

  @NonNull
  public final TextView tvInvoiceUid;

  @NonNull
  public final TextView tvNetworkLabel;

  @NonNull
  public final TextView tvPaymentInstructions;

  @NonNull
  public final TextView tvPhoneLabel;

  /**
   * Only stores references and checks nothing; the null checks happen in bind, which is the sole
   * caller, so keeping the constructor private is what guarantees no field is null.
   */
  private ActivityCheckoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomActions, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnConfirm,
      @NonNull TextInputEditText etPhoneNumber, @NonNull TextInputEditText etTotalAmount,
      @NonNull LinearLayout header, @NonNull LinearLayout loadingOverlay,
      @NonNull RadioButton rbMoov, @NonNull RadioButton rbMtn, @NonNull RadioButton rbOrange,
      @NonNull RadioGroup rgNetwork, @NonNull TextInputLayout tilPhoneNumber,
      @NonNull TextInputLayout tilTotalAmount, @NonNull TextView tvInvoiceUid,
      @NonNull TextView tvNetworkLabel, @NonNull TextView tvPaymentInstructions,
      @NonNull TextView tvPhoneLabel) {
    this.rootView = rootView;
    this.bottomActions = bottomActions;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.etPhoneNumber = etPhoneNumber;
    this.etTotalAmount = etTotalAmount;
    this.header = header;
    this.loadingOverlay = loadingOverlay;
    this.rbMoov = rbMoov;
    this.rbMtn = rbMtn;
    this.rbOrange = rbOrange;
    this.rgNetwork = rgNetwork;
    this.tilPhoneNumber = tilPhoneNumber;
    this.tilTotalAmount = tilTotalAmount;
    this.tvInvoiceUid = tvInvoiceUid;
    this.tvNetworkLabel = tvNetworkLabel;
    this.tvPaymentInstructions = tvPaymentInstructions;
    this.tvPhoneLabel = tvPhoneLabel;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * params from a container and must be placed by the caller, for example via
   * setContentView(getRoot()).
   */
  @NonNull
  public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent, which is what bind needs; passing parent still lets it build layout params for the
    // root from the parent's type.
    View root = inflater.inflate(R.layout.activity_checkout, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException even though the parameter is marked nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it is declared outside the labeled block so that
    // after a break it still names the view that was missing.
    int id;
    // Breaking out of this block skips the constructor call and falls through to the error path;
    // the block itself ends in a return, so the code after it runs only on failure.
    missingId: {
      id = R.id.bottomActions;
      // The assignment casts the found view to the declared type, so a view with the right id but
      // a different class throws ClassCastException rather than being reported as missing.
      LinearLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        // Example: if the layout lacks bottomActions, id still equals R.id.bottomActions when
        // control leaves the block, and the message becomes the prefix followed by that id's
        // resource name.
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

      id = R.id.btnConfirm;
      MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.etPhoneNumber;
      TextInputEditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.etTotalAmount;
      TextInputEditText etTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (etTotalAmount == null) {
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

      id = R.id.tilPhoneNumber;
      TextInputLayout tilPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tilPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tilTotalAmount;
      TextInputLayout tilTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tilTotalAmount == null) {
        break missingId;
      }

      id = R.id.tvInvoiceUid;
      TextView tvInvoiceUid = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceUid == null) {
        break missingId;
      }

      id = R.id.tvNetworkLabel;
      TextView tvNetworkLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkLabel == null) {
        break missingId;
      }

      id = R.id.tvPaymentInstructions;
      TextView tvPaymentInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentInstructions == null) {
        break missingId;
      }

      id = R.id.tvPhoneLabel;
      TextView tvPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneLabel == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed; the arguments must stay in the
      // constructor's parameter order, since several share a type and a swap would still compile.
      return new ActivityCheckoutBinding((ConstraintLayout) rootView, bottomActions, btnBack,
          btnCancel, btnConfirm, etPhoneNumber, etTotalAmount, header, loadingOverlay, rbMoov,
          rbMtn, rbOrange, rgNetwork, tilPhoneNumber, tilTotalAmount, tvInvoiceUid, tvNetworkLabel,
          tvPaymentInstructions, tvPhoneLabel);
    }
    // getResourceName yields the package, type and entry name of the id; only the first missing id
    // is reported, because checking stops at the first break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the root passed to bind, already typed as ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
