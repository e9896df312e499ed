/*
 * Holds typed references to the views of the activity_settings layout, rooted in a
 * ConstraintLayout, covering the country picker, shop ID and token fields with their input
 * layouts, and the save, delete and back buttons. Callers obtain an instance through inflate,
 * which builds the tree and delegates to bind. bind looks up twelve child views by ID and builds
 * the binding only if all of them exist. Otherwise it throws, naming the first missing ID.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minelix.tpe.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvCountry;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnDeleteData;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final TextInputEditText etShopId;

  @NonNull
  public final TextInputEditText etToken;

  /**
   * Typed as ConstraintLayout here while the payment status binding types its header as a
   * LinearLayout. Each binding follows its own layout, so a shared ID name does not imply a shared
   * type.
   */
  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final LinearLayout layoutMerchantConfig;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextInputLayout tilCountry;

  @NonNull
  public final TextInputLayout tilShopId;

  @NonNull
  public final TextInputLayout tilToken;

  /**
   * Private so that only bind, after its null checks, can create an instance.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView actvCountry, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnDeleteData, @NonNull MaterialButton btnSave,
      @NonNull TextInputEditText etShopId, @NonNull TextInputEditText etToken,
      @NonNull ConstraintLayout header, @NonNull LinearLayout layoutMerchantConfig,
      @NonNull ImageView logo, @NonNull TextInputLayout tilCountry,
      @NonNull TextInputLayout tilShopId, @NonNull TextInputLayout tilToken) {
    this.rootView = rootView;
    this.actvCountry = actvCountry;
    this.btnBack = btnBack;
    this.btnDeleteData = btnDeleteData;
    this.btnSave = btnSave;
    this.etShopId = etShopId;
    this.etToken = etToken;
    this.header = header;
    this.layoutMerchantConfig = layoutMerchantConfig;
    this.logo = logo;
    this.tilCountry = tilCountry;
    this.tilShopId = tilShopId;
    this.tilToken = tilToken;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent. The caller is responsible for putting getRoot() on screen.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets it supply layout parameters while the
    // inflater still returns the inflated root itself, which bind needs.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // If this is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root view must be a ConstraintLayout, or the cast before construction throws
   * ClassCastException even when all twelve IDs are found.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just searched.
    // Control then skips construction and reaches the exception below.
    missingId: {
      id = R.id.actvCountry;
      AutoCompleteTextView actvCountry = ViewBindings.findChildViewById(rootView, id);
      if (actvCountry == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDeleteData;
      MaterialButton btnDeleteData = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteData == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etShopId;
      TextInputEditText etShopId = ViewBindings.findChildViewById(rootView, id);
      if (etShopId == null) {
        break missingId;
      }

      id = R.id.etToken;
      TextInputEditText etToken = ViewBindings.findChildViewById(rootView, id);
      if (etToken == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.layoutMerchantConfig;
      LinearLayout layoutMerchantConfig = ViewBindings.findChildViewById(rootView, id);
      if (layoutMerchantConfig == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tilCountry;
      TextInputLayout tilCountry = ViewBindings.findChildViewById(rootView, id);
      if (tilCountry == null) {
        break missingId;
      }

      id = R.id.tilShopId;
      TextInputLayout tilShopId = ViewBindings.findChildViewById(rootView, id);
      if (tilShopId == null) {
        break missingId;
      }

      id = R.id.tilToken;
      TextInputLayout tilToken = ViewBindings.findChildViewById(rootView, id);
      if (tilToken == null) {
        break missingId;
      }

      // Runs only when no lookup broke out of the block, so every argument is non-null.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, actvCountry, btnBack,
          btnDeleteData, btnSave, etShopId, etToken, header, layoutMerchantConfig, logo,
          tilCountry, tilShopId, tilToken);
    }
    // getResourceName converts the stored ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
