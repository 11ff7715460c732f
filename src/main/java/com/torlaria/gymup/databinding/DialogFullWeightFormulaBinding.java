/*
 * Binds the dialog_full_weight_formula layout to seven typed fields under a LinearLayout root: two
 * EditTexts, four ImageViews and a TextView. The inflate overloads create the views and then call
 * bind. bind resolves every id in turn and either returns a binding with all fields set or throws,
 * naming the first id it could not find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class DialogFullWeightFormulaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etKoef1;

  @NonNull
  public final EditText etKoef2;

  @NonNull
  public final ImageView ivUsePattern1;

  @NonNull
  public final ImageView ivUsePattern2;

  @NonNull
  public final ImageView ivUsePattern3;

  @NonNull
  public final ImageView ivUsePattern4;

  @NonNull
  public final TextView tvUnit;

  /**
   * Private, so bind, which has already checked that every view is non-null, is the only caller.
   */
  private DialogFullWeightFormulaBinding(@NonNull LinearLayout rootView, @NonNull EditText etKoef1,
      @NonNull EditText etKoef2, @NonNull ImageView ivUsePattern1,
      @NonNull ImageView ivUsePattern2, @NonNull ImageView ivUsePattern3,
      @NonNull ImageView ivUsePattern4, @NonNull TextView tvUnit) {
    this.rootView = rootView;
    this.etKoef1 = etKoef1;
    this.etKoef2 = etKoef2;
    this.ivUsePattern1 = ivUsePattern1;
    this.ivUsePattern2 = ivUsePattern2;
    this.ivUsePattern3 = ivUsePattern3;
    this.ivUsePattern4 = ivUsePattern4;
    this.tvUnit = tvUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFullWeightFormulaBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and no attaching, so the root
    // has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullWeightFormulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_full_weight_formula, parent, false);
    // Attaching is done here by hand after inflating with attachToRoot false, so the value passed
    // to bind is always the inflated root and never the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullWeightFormulaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Views are checked in field order. If only iv_usePattern3 is missing, etKoef1 through
      // ivUsePattern2 are found, and then the block exits with id set to iv_usePattern3.
      id = R.id.et_koef1;
      EditText etKoef1 = ViewBindings.findChildViewById(rootView, id);
      if (etKoef1 == null) {
        break missingId;
      }

      id = R.id.et_koef2;
      EditText etKoef2 = ViewBindings.findChildViewById(rootView, id);
      if (etKoef2 == null) {
        break missingId;
      }

      // The four iv_usePattern lookups are independent. Each needs its own id in the layout, and a
      // missing one stops the binding even if the others exist.
      id = R.id.iv_usePattern1;
      ImageView ivUsePattern1 = ViewBindings.findChildViewById(rootView, id);
      if (ivUsePattern1 == null) {
        break missingId;
      }

      id = R.id.iv_usePattern2;
      ImageView ivUsePattern2 = ViewBindings.findChildViewById(rootView, id);
      if (ivUsePattern2 == null) {
        break missingId;
      }

      id = R.id.iv_usePattern3;
      ImageView ivUsePattern3 = ViewBindings.findChildViewById(rootView, id);
      if (ivUsePattern3 == null) {
        break missingId;
      }

      id = R.id.iv_usePattern4;
      ImageView ivUsePattern4 = ViewBindings.findChildViewById(rootView, id);
      if (ivUsePattern4 == null) {
        break missingId;
      }

      id = R.id.tv_unit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      // Arguments are positional, and several share a type. Swapping etKoef1 and etKoef2, or two
      // of the ivUsePattern images, would still compile but point the fields at the wrong views.
      return new DialogFullWeightFormulaBinding((LinearLayout) rootView, etKoef1, etKoef2,
          ivUsePattern1, ivUsePattern2, ivUsePattern3, ivUsePattern4, tvUnit);
    }
    // Reached only through a break, with id holding the first missing view. The full resource name
    // makes the message show which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
