/*
 * Holds the views of the main form layout as typed final fields: network picker, amount, email and
 * phone inputs with their TextInputLayout wrappers, header and loading overlay. Either inflate
 * overload passes the new tree to bind. bind resolves every required child by id and only then
 * builds the object through the private constructor, so all eighteen view fields are set. A
 * missing child makes bind throw instead of returning. The fields refer to live views, and the
 * class keeps no other state.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Only bind creates instances; a held instance keeps its view tree reachable.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvNetwork;

  @NonNull
  public final MaterialButton btnNormalizedInvoice;

  @NonNull
  public final MaterialButton btnPay;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final TextInputEditText etAmount;

  @NonNull
  public final TextInputEditText etEmail;

  /**
   * Typed plain EditText, unlike etAmount and etEmail, so any EditText subclass under R.id.etPhone
   * is accepted, while those two must be TextInputEditText.
   */
  @NonNull
  public final EditText etPhone;

  @NonNull
  public final LinearLayout formContainer;

  /**
   * Here header is a ConstraintLayout and loadingOverlay a FrameLayout. The views under these ids
   * must be of those classes, or bind fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ImageView ivCountryFlag;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ImageView logo;

  /**
   * Each TextInputLayout is found by its own id, separately from the edit field inside it; bind
   * does not check that they are nested.
   */
  @NonNull
  public final TextInputLayout tilAmount;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilNetwork;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextView tvCurrentShop;

  @NonNull
  public final TextView tvPhonePrefix;

  /**
   * Called only after all lookups succeed. Neighbouring parameters share types, such as the four
   * TextInputLayouts, so a swapped argument compiles and binds the wrong wrapper.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView actvNetwork, @NonNull MaterialButton btnNormalizedInvoice,
      @NonNull MaterialButton btnPay, @NonNull ImageButton btnSettings,
      @NonNull TextInputEditText etAmount, @NonNull TextInputEditText etEmail,
      @NonNull EditText etPhone, @NonNull LinearLayout formContainer,
      @NonNull ConstraintLayout header, @NonNull ImageView ivCountryFlag,
      @NonNull FrameLayout loadingOverlay, @NonNull ImageView logo,
      @NonNull TextInputLayout tilAmount, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilNetwork, @NonNull TextInputLayout tilPhone,
      @NonNull TextView tvCurrentShop, @NonNull TextView tvPhonePrefix) {
    this.rootView = rootView;
    this.actvNetwork = actvNetwork;
    this.btnNormalizedInvoice = btnNormalizedInvoice;
    this.btnPay = btnPay;
    this.btnSettings = btnSettings;
    this.etAmount = etAmount;
    this.etEmail = etEmail;
    this.etPhone = etPhone;
    this.formContainer = formContainer;
    this.header = header;
    this.ivCountryFlag = ivCountryFlag;
    this.loadingOverlay = loadingOverlay;
    this.logo = logo;
    this.tilAmount = tilAmount;
    this.tilEmail = tilEmail;
    this.tilNetwork = tilNetwork;
    this.tilPhone = tilPhone;
    this.tvCurrentShop = tvCurrentShop;
    this.tvPhonePrefix = tvPhonePrefix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout given to bind itself, so it is the live root of the tree.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is left unattached and without parent-supplied
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's root rather than the parent. The
    // optional attach is the separate addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // attachToParent true with a null parent fails, because addView is called on parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its id.
    int id;
    // A null result breaks out with id still set to the failing id. If etPhone and logo are both
    // absent, the search stops at etPhone, the seventh lookup, and only it is reported.
    missingId: {
      id = R.id.actvNetwork;
      AutoCompleteTextView actvNetwork = ViewBindings.findChildViewById(rootView, id);
      if (actvNetwork == null) {
        break missingId;
      }

      id = R.id.btnNormalizedInvoice;
      MaterialButton btnNormalizedInvoice = ViewBindings.findChildViewById(rootView, id);
      if (btnNormalizedInvoice == null) {
        break missingId;
      }

      id = R.id.btnPay;
      MaterialButton btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.etAmount;
      TextInputEditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.formContainer;
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ivCountryFlag;
      ImageView ivCountryFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivCountryFlag == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tilAmount;
      TextInputLayout tilAmount = ViewBindings.findChildViewById(rootView, id);
      if (tilAmount == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilNetwork;
      TextInputLayout tilNetwork = ViewBindings.findChildViewById(rootView, id);
      if (tilNetwork == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tvCurrentShop;
      TextView tvCurrentShop = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentShop == null) {
        break missingId;
      }

      id = R.id.tvPhonePrefix;
      TextView tvPhonePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvPhonePrefix == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a wrong root class shows up as
      // ClassCastException rather than a missing-view error.
      return new ActivityMainBinding((ConstraintLayout) rootView, actvNetwork,
          btnNormalizedInvoice, btnPay, btnSettings, etAmount, etEmail, etPhone, formContainer,
          header, ivCountryFlag, loadingOverlay, logo, tilAmount, tilEmail, tilNetwork, tilPhone,
          tvCurrentShop, tvPhonePrefix);
    }
    // Maps the int id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
