/*
 * Collects the views of the invoice edit layout into one object of typed, final fields. inflate
 * loads the layout without attaching it, optionally adds it to a parent, and passes the root to
 * bind. bind resolves thirty-five child ids one after another and builds the object only if every
 * one is found. A missing id ends the lookup at that point with a NullPointerException naming the
 * id, so a partially filled instance is never returned. The fields never change after
 * construction, so a binding stays tied to the one view tree it was built from.
 */
package com.minelix.tpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public final class ActivityInvoiceEditBinding implements ViewBinding {
  /**
   * The layout's root, exposed through getRoot; it must be a ConstraintLayout because bind casts
   * to that type without checking.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AutoCompleteTextView, so the lookup in bind succeeds only when the view with this id
   * in the layout is that class or a subclass of it.
   */
  @NonNull
  public final AutoCompleteTextView actvInvoiceType;

  @NonNull
  public final AutoCompleteTextView actvPaymentType;

  @NonNull
  public final MaterialButton btnAddArticle;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final TextInputEditText etCustomerAddress;

  @NonNull
  public final TextInputEditText etCustomerContact;

  @NonNull
  public final TextInputEditText etCustomerIFU;

  @NonNull
  public final TextInputEditText etCustomerName;

  @NonNull
  public final TextInputEditText etOperatorId;

  @NonNull
  public final TextInputEditText etOperatorName;

  @NonNull
  public final TextInputEditText etPaymentAmount;

  @NonNull
  public final TextInputEditText etReference;

  /**
   * header here is a ConstraintLayout, unlike in the checkout binding where it is a LinearLayout;
   * changing the view class for this id in the layout means changing this type, the constructor
   * parameter and the local in bind together.
   */
  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final LinearLayout llReferenceSection;

  /**
   * loadingOverlay is a FrameLayout here but a LinearLayout in the checkout binding, so code
   * handling both overlays together can only rely on their common View or ViewGroup type.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ImageView logo;

  /**
   * bind only fetches this list view and sets nothing on it, so its adapter and contents are left
   * to the caller or the layout.
   */
  @NonNull
  public final ListView lvArticles;

  @NonNull
  public final RadioButton rbAibA;

  @NonNull
  public final RadioButton rbAibB;

  @NonNull
  public final RadioButton rbAibNone;

  @NonNull
  public final RadioGroup rgAib;

  @NonNull
  public final TextInputLayout tilCustomerAddress;

  @NonNull
  public final TextInputLayout tilCustomerContact;

  @NonNull
  public final TextInputLayout tilCustomerIFU;

  @NonNull
  public final TextInputLayout tilCustomerName;

  @NonNull
  public final TextInputLayout tilInvoiceType;

  @NonNull
  public final TextInputLayout tilOperatorId;

  @NonNull
  public final TextInputLayout tilOperatorName;

  @NonNull
  public final TextInputLayout tilPaymentAmount;

  @NonNull
  public final TextInputLayout tilPaymentType;

  @NonNull
  public final TextInputLayout tilReference;

  @NonNull
  public final TextView tvMerchantInfo;

  @NonNull
  public final TextView tvTokenWarning;

  /**
   * Private and check-free; the non-null guarantee on all thirty-six fields comes from bind being
   * the only caller and returning only after every lookup succeeds.
   */
  private ActivityInvoiceEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView actvInvoiceType, @NonNull AutoCompleteTextView actvPaymentType,
      @NonNull MaterialButton btnAddArticle, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnContinue, @NonNull MaterialButton btnSave,
      @NonNull TextInputEditText etCustomerAddress, @NonNull TextInputEditText etCustomerContact,
      @NonNull TextInputEditText etCustomerIFU, @NonNull TextInputEditText etCustomerName,
      @NonNull TextInputEditText etOperatorId, @NonNull TextInputEditText etOperatorName,
      @NonNull TextInputEditText etPaymentAmount, @NonNull TextInputEditText etReference,
      @NonNull ConstraintLayout header, @NonNull LinearLayout llReferenceSection,
      @NonNull FrameLayout loadingOverlay, @NonNull ImageView logo, @NonNull ListView lvArticles,
      @NonNull RadioButton rbAibA, @NonNull RadioButton rbAibB, @NonNull RadioButton rbAibNone,
      @NonNull RadioGroup rgAib, @NonNull TextInputLayout tilCustomerAddress,
      @NonNull TextInputLayout tilCustomerContact, @NonNull TextInputLayout tilCustomerIFU,
      @NonNull TextInputLayout tilCustomerName, @NonNull TextInputLayout tilInvoiceType,
      @NonNull TextInputLayout tilOperatorId, @NonNull TextInputLayout tilOperatorName,
      @NonNull TextInputLayout tilPaymentAmount, @NonNull TextInputLayout tilPaymentType,
      @NonNull TextInputLayout tilReference, @NonNull TextView tvMerchantInfo,
      @NonNull TextView tvTokenWarning) {
    this.rootView = rootView;
    this.actvInvoiceType = actvInvoiceType;
    this.actvPaymentType = actvPaymentType;
    this.btnAddArticle = btnAddArticle;
    this.btnBack = btnBack;
    this.btnContinue = btnContinue;
    this.btnSave = btnSave;
    this.etCustomerAddress = etCustomerAddress;
    this.etCustomerContact = etCustomerContact;
    this.etCustomerIFU = etCustomerIFU;
    this.etCustomerName = etCustomerName;
    this.etOperatorId = etOperatorId;
    this.etOperatorName = etOperatorName;
    this.etPaymentAmount = etPaymentAmount;
    this.etReference = etReference;
    this.header = header;
    this.llReferenceSection = llReferenceSection;
    this.loadingOverlay = loadingOverlay;
    this.logo = logo;
    this.lvArticles = lvArticles;
    this.rbAibA = rbAibA;
    this.rbAibB = rbAibB;
    this.rbAibNone = rbAibNone;
    this.rgAib = rgAib;
    this.tilCustomerAddress = tilCustomerAddress;
    this.tilCustomerContact = tilCustomerContact;
    this.tilCustomerIFU = tilCustomerIFU;
    this.tilCustomerName = tilCustomerName;
    this.tilInvoiceType = tilInvoiceType;
    this.tilOperatorId = tilOperatorId;
    this.tilOperatorName = tilOperatorName;
    this.tilPaymentAmount = tilPaymentAmount;
    this.tilPaymentType = tilPaymentType;
    this.tilReference = tilReference;
    this.tvMerchantInfo = tvMerchantInfo;
    this.tvTokenWarning = tvTokenWarning;
  }

  /**
   * Convenience form with no parent: the root is inflated detached and gets no layout params from
   * a container, suitable for passing getRoot() to setContentView.
   */
  @NonNull
  public static ActivityInvoiceEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInvoiceEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the layout's own root, which bind
    // needs; with true it would return parent instead, and the cast in bind would fail or bind the
    // wrong tree.
    View root = inflater.inflate(R.layout.activity_invoice_edit, parent, false);
    // parent may be null only when not attaching; calling with a null parent and true fails with
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInvoiceEditBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and identifies the
    // view that was not found.
    int id;
    // Each failed lookup breaks out of this block; the block ends in a return when all views are
    // present, so the code after it runs only on failure.
    missingId: {
      id = R.id.actvInvoiceType;
      // The assignment casts the result to AutoCompleteTextView, so a view with this id but of
      // another class throws ClassCastException instead of counting as missing.
      AutoCompleteTextView actvInvoiceType = ViewBindings.findChildViewById(rootView, id);
      if (actvInvoiceType == null) {
        // Example: with actvInvoiceType absent, control jumps past every later lookup with id
        // equal to R.id.actvInvoiceType, and nothing is reported about any other id that might
        // also be absent.
        break missingId;
      }

      id = R.id.actvPaymentType;
      AutoCompleteTextView actvPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (actvPaymentType == null) {
        break missingId;
      }

      id = R.id.btnAddArticle;
      MaterialButton btnAddArticle = ViewBindings.findChildViewById(rootView, id);
      if (btnAddArticle == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      MaterialButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etCustomerAddress;
      TextInputEditText etCustomerAddress = ViewBindings.findChildViewById(rootView, id);
      if (etCustomerAddress == null) {
        break missingId;
      }

      id = R.id.etCustomerContact;
      TextInputEditText etCustomerContact = ViewBindings.findChildViewById(rootView, id);
      if (etCustomerContact == null) {
        break missingId;
      }

      id = R.id.etCustomerIFU;
      TextInputEditText etCustomerIFU = ViewBindings.findChildViewById(rootView, id);
      if (etCustomerIFU == null) {
        break missingId;
      }

      id = R.id.etCustomerName;
      TextInputEditText etCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (etCustomerName == null) {
        break missingId;
      }

      id = R.id.etOperatorId;
      TextInputEditText etOperatorId = ViewBindings.findChildViewById(rootView, id);
      if (etOperatorId == null) {
        break missingId;
      }

      id = R.id.etOperatorName;
      TextInputEditText etOperatorName = ViewBindings.findChildViewById(rootView, id);
      if (etOperatorName == null) {
        break missingId;
      }

      id = R.id.etPaymentAmount;
      TextInputEditText etPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (etPaymentAmount == null) {
        break missingId;
      }

      id = R.id.etReference;
      TextInputEditText etReference = ViewBindings.findChildViewById(rootView, id);
      if (etReference == null) {
        break missingId;
      }

      id = R.id.header;
      // The local type must match the declared field; a mismatch between this ConstraintLayout and
      // the view the layout defines for this id shows up here as a ClassCastException when bind
      // runs, not at build time.
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.llReferenceSection;
      LinearLayout llReferenceSection = ViewBindings.findChildViewById(rootView, id);
      if (llReferenceSection == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      // Same rule for the overlay: the view with this id must be a FrameLayout or a subclass of
      // it.
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.lvArticles;
      ListView lvArticles = ViewBindings.findChildViewById(rootView, id);
      if (lvArticles == null) {
        break missingId;
      }

      id = R.id.rbAibA;
      RadioButton rbAibA = ViewBindings.findChildViewById(rootView, id);
      if (rbAibA == null) {
        break missingId;
      }

      id = R.id.rbAibB;
      RadioButton rbAibB = ViewBindings.findChildViewById(rootView, id);
      if (rbAibB == null) {
        break missingId;
      }

      id = R.id.rbAibNone;
      RadioButton rbAibNone = ViewBindings.findChildViewById(rootView, id);
      if (rbAibNone == null) {
        break missingId;
      }

      id = R.id.rgAib;
      RadioGroup rgAib = ViewBindings.findChildViewById(rootView, id);
      if (rgAib == null) {
        break missingId;
      }

      id = R.id.tilCustomerAddress;
      TextInputLayout tilCustomerAddress = ViewBindings.findChildViewById(rootView, id);
      if (tilCustomerAddress == null) {
        break missingId;
      }

      id = R.id.tilCustomerContact;
      TextInputLayout tilCustomerContact = ViewBindings.findChildViewById(rootView, id);
      if (tilCustomerContact == null) {
        break missingId;
      }

      id = R.id.tilCustomerIFU;
      TextInputLayout tilCustomerIFU = ViewBindings.findChildViewById(rootView, id);
      if (tilCustomerIFU == null) {
        break missingId;
      }

      id = R.id.tilCustomerName;
      TextInputLayout tilCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tilCustomerName == null) {
        break missingId;
      }

      id = R.id.tilInvoiceType;
      TextInputLayout tilInvoiceType = ViewBindings.findChildViewById(rootView, id);
      if (tilInvoiceType == null) {
        break missingId;
      }

      id = R.id.tilOperatorId;
      TextInputLayout tilOperatorId = ViewBindings.findChildViewById(rootView, id);
      if (tilOperatorId == null) {
        break missingId;
      }

      id = R.id.tilOperatorName;
      TextInputLayout tilOperatorName = ViewBindings.findChildViewById(rootView, id);
      if (tilOperatorName == null) {
        break missingId;
      }

      id = R.id.tilPaymentAmount;
      TextInputLayout tilPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (tilPaymentAmount == null) {
        break missingId;
      }

      id = R.id.tilPaymentType;
      TextInputLayout tilPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (tilPaymentType == null) {
        break missingId;
      }

      id = R.id.tilReference;
      TextInputLayout tilReference = ViewBindings.findChildViewById(rootView, id);
      if (tilReference == null) {
        break missingId;
      }

      id = R.id.tvMerchantInfo;
      TextView tvMerchantInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMerchantInfo == null) {
        break missingId;
      }

      id = R.id.tvTokenWarning;
      TextView tvTokenWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvTokenWarning == null) {
        break missingId;
      }

      // Runs only once all thirty-five lookups succeed; the arguments follow the constructor's
      // parameter order exactly, and since many share a type, such as the eight TextInputEditText
      // and ten TextInputLayout views, a reordering would compile and silently swap fields.
      return new ActivityInvoiceEditBinding((ConstraintLayout) rootView, actvInvoiceType,
          actvPaymentType, btnAddArticle, btnBack, btnContinue, btnSave, etCustomerAddress,
          etCustomerContact, etCustomerIFU, etCustomerName, etOperatorId, etOperatorName,
          etPaymentAmount, etReference, header, llReferenceSection, loadingOverlay, logo,
          lvArticles, rbAibA, rbAibB, rbAibNone, rgAib, tilCustomerAddress, tilCustomerContact,
          tilCustomerIFU, tilCustomerName, tilInvoiceType, tilOperatorId, tilOperatorName,
          tilPaymentAmount, tilPaymentType, tilReference, tvMerchantInfo, tvTokenWarning);
    }
    // Reached only through a break; getResourceName turns the failing id into its full resource
    // name, made of package, type and entry name, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the root that bind received, typed as ConstraintLayout to match the cast made there.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
