/*
 * Holds typed references to the dialog_user_role layout, a LinearLayout containing two
 * LinearLayout cards for the client and merchant roles. inflate builds the tree and passes it to
 * bind, which requires both cards to be present and otherwise throws, naming the missing one.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minelix.tpe.R;

public final class DialogUserRoleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardClient;

  @NonNull
  public final LinearLayout cardMerchant;

  /**
   * Reached only from bind once both cards are known to exist.
   */
  private DialogUserRoleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cardClient,
      @NonNull LinearLayout cardMerchant) {
    this.rootView = rootView;
    this.cardClient = cardClient;
    this.cardMerchant = cardMerchant;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserRoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. Root layout parameters from the XML are then not applied, and the
    // caller must attach getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserRoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so it returns the inflated root, which bind needs,
    // rather than the parent.
    View root = inflater.inflate(R.layout.dialog_user_role, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout, or the cast before construction throws ClassCastException.
   */
  @NonNull
  public static DialogUserRoleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress, so if cardClient is missing the exception names it and
    // cardMerchant is never searched.
    missingId: {
      id = R.id.cardClient;
      LinearLayout cardClient = ViewBindings.findChildViewById(rootView, id);
      if (cardClient == null) {
        break missingId;
      }

      id = R.id.cardMerchant;
      LinearLayout cardMerchant = ViewBindings.findChildViewById(rootView, id);
      if (cardMerchant == null) {
        break missingId;
      }

      // Runs only when both cards were found.
      return new DialogUserRoleBinding((LinearLayout) rootView, cardClient, cardMerchant);
    }
    // Resolves the missing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
