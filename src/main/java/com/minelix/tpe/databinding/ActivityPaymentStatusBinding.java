/*
 * Holds typed references to the views of the activity_payment_status layout, whose root is a
 * ScrollView, so a screen can read and update the payment result without repeated lookups. Both
 * inflate overloads build the view tree and pass its root to bind. bind finds all thirteen child
 * views by ID and hands them to the private constructor. Because the constructor is private, bind
 * is the only way to get an instance, and an instance exists only when every view was found. The
 * fields are final, so a binding stays tied to the one tree it was built from, and inflating again
 * yields a new binding.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minelix.tpe.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityPaymentStatusBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which narrows the return type to ScrollView so
   * callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnNewPayment;

  @NonNull
  public final MaterialButton btnSendEmail;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView ivStatusIcon;

  @NonNull
  public final LinearLayout layoutDetails;

  @NonNull
  public final LinearLayout loaderSection;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvFailureReason;

  @NonNull
  public final TextView tvNetwork;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvReference;

  @NonNull
  public final TextView tvStatusMessage;

  /**
   * Called only from bind after every lookup succeeded, so each argument really is non-null as
   * annotated.
   */
  private ActivityPaymentStatusBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnNewPayment, @NonNull MaterialButton btnSendEmail,
      @NonNull LinearLayout header, @NonNull ImageView ivStatusIcon,
      @NonNull LinearLayout layoutDetails, @NonNull LinearLayout loaderSection,
      @NonNull ProgressBar progressBar, @NonNull TextView tvAmount,
      @NonNull TextView tvFailureReason, @NonNull TextView tvNetwork, @NonNull TextView tvPhone,
      @NonNull TextView tvReference, @NonNull TextView tvStatusMessage) {
    this.rootView = rootView;
    this.btnNewPayment = btnNewPayment;
    this.btnSendEmail = btnSendEmail;
    this.header = header;
    this.ivStatusIcon = ivStatusIcon;
    this.layoutDetails = layoutDetails;
    this.loaderSection = loaderSection;
    this.progressBar = progressBar;
    this.tvAmount = tvAmount;
    this.tvFailureReason = tvFailureReason;
    this.tvNetwork = tvNetwork;
    this.tvPhone = tvPhone;
    this.tvReference = tvReference;
    this.tvStatusMessage = tvStatusMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout parameters on the XML root element are not resolved against any
   * container, and the caller must attach getRoot() itself, for example through setContentView.
   */
  @NonNull
  public static ActivityPaymentStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the parent, when given, only supplies layout
    // parameters. Attaching with the inflater would make it return the parent rather than the
    // inflated root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_payment_status, parent, false);
    // A true flag with a null parent throws NullPointerException here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a tree inflated elsewhere. Its root must be a ScrollView, or the cast before
   * construction throws ClassCastException.
   */
  @NonNull
  public static ActivityPaymentStatusBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it still holds the view that was not found.
    // Lookups run in a fixed order, so if several views are absent only the first one is reported.
    missingId: {
      id = R.id.btnNewPayment;
      MaterialButton btnNewPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnNewPayment == null) {
        break missingId;
      }

      id = R.id.btnSendEmail;
      MaterialButton btnSendEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnSendEmail == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ivStatusIcon;
      ImageView ivStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusIcon == null) {
        break missingId;
      }

      id = R.id.layoutDetails;
      LinearLayout layoutDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetails == null) {
        break missingId;
      }

      id = R.id.loaderSection;
      LinearLayout loaderSection = ViewBindings.findChildViewById(rootView, id);
      if (loaderSection == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvFailureReason;
      TextView tvFailureReason = ViewBindings.findChildViewById(rootView, id);
      if (tvFailureReason == null) {
        break missingId;
      }

      id = R.id.tvNetwork;
      TextView tvNetwork = ViewBindings.findChildViewById(rootView, id);
      if (tvNetwork == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvReference;
      TextView tvReference = ViewBindings.findChildViewById(rootView, id);
      if (tvReference == null) {
        break missingId;
      }

      id = R.id.tvStatusMessage;
      TextView tvStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusMessage == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null.
      return new ActivityPaymentStatusBinding((ScrollView) rootView, btnNewPayment, btnSendEmail,
          header, ivStatusIcon, layoutDetails, loaderSection, progressBar, tvAmount,
          tvFailureReason, tvNetwork, tvPhone, tvReference, tvStatusMessage);
    }
    // Turns the numeric ID back into a readable resource name of the form package:id/entry, so a
    // missing tvPhone is reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // A wrong or outdated layout therefore fails at bind time with the view's name, instead of
    // later at first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
