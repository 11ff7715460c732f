/*
 * Binds the fragment_replace_formula layout to typed fields. The layout is a ScrollView with a
 * replace button, two edit fields, a circular image, an exercise section and a name text view.
 * Inflation through either overload ends in bind, which resolves each child by id once, in the
 * order the fields are declared. A missing view stops bind with a NullPointerException carrying
 * that view's resource name.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentReplaceFormulaBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnReplace;

  @NonNull
  public final EditText etKoef1;

  @NonNull
  public final EditText etKoef2;

  /**
   * The lookup's result is cast at this assignment, so a view of another class under iv_image1
   * causes a ClassCastException rather than a null.
   */
  @NonNull
  public final CircleImageView ivImage1;

  @NonNull
  public final LinearLayout llExerciseSection;

  /**
   * Holds the root itself cast to ScrollView, so it is identical to getRoot().
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvName1;

  private FragmentReplaceFormulaBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnReplace, @NonNull EditText etKoef1, @NonNull EditText etKoef2,
      @NonNull CircleImageView ivImage1, @NonNull LinearLayout llExerciseSection,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull TextView tvName1) {
    this.rootView = rootView;
    this.btnReplace = btnReplace;
    this.etKoef1 = etKoef1;
    this.etKoef2 = etKoef2;
    this.ivImage1 = ivImage1;
    this.llExerciseSection = llExerciseSection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvName1 = tvName1;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReplaceFormulaBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so nothing is attached and the root has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReplaceFormulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params here; attaching is left to the explicit
    // addView below, so the layout root is what gets bound.
    View root = inflater.inflate(R.layout.fragment_replace_formula, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReplaceFormulaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_replace;
      MaterialButton btnReplace = ViewBindings.findChildViewById(rootView, id);
      if (btnReplace == null) {
        break missingId;
      }

      // The two edit fields are checked back to back, so a missing et_koef1 is reported even if
      // et_koef2 is also absent.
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

      id = R.id.iv_image1;
      CircleImageView ivImage1 = ViewBindings.findChildViewById(rootView, id);
      if (ivImage1 == null) {
        break missingId;
      }

      id = R.id.ll_exerciseSection;
      LinearLayout llExerciseSection = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseSection == null) {
        break missingId;
      }

      // The cast runs only after five lookups succeed, so a root that is not a ScrollView throws
      // ClassCastException only at that point.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_name1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
        break missingId;
      }

      return new FragmentReplaceFormulaBinding((ScrollView) rootView, btnReplace, etKoef1, etKoef2,
          ivImage1, llExerciseSection, stubIdForScrollAutoSaving, tvName1);
    }
    // Built from the last id tried: if ll_exerciseSection is the first absent view, the message
    // ends with its resource name and tv_name1 is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
