/*
 * Wraps the dialog_update_formula layout, whose ScrollView root holds two text inputs and one
 * exercise section with a circular image and a name. inflate creates the layout detached, attaches
 * it if asked, and passes it to bind. bind looks up five children by id in order, both inputs
 * first and then the image, section and name. It throws a NullPointerException naming the first
 * view it cannot find, so later missing views go unreported.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class DialogUpdateFormulaBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The first of two editable number fields; etKoef2 is the second, and both are required by bind.
   */
  @NonNull
  public final EditText etKoef1;

  @NonNull
  public final EditText etKoef2;

  @NonNull
  public final CircleImageView ivImage1;

  @NonNull
  public final LinearLayout llExerciseSection1;

  @NonNull
  public final TextView tvName1;

  private DialogUpdateFormulaBinding(@NonNull ScrollView rootView, @NonNull EditText etKoef1,
      @NonNull EditText etKoef2, @NonNull CircleImageView ivImage1,
      @NonNull LinearLayout llExerciseSection1, @NonNull TextView tvName1) {
    this.rootView = rootView;
    this.etKoef1 = etKoef1;
    this.etKoef2 = etKoef2;
    this.ivImage1 = ivImage1;
    this.llExerciseSection1 = llExerciseSection1;
    this.tvName1 = tvName1;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateFormulaBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateFormulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view manually; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update_formula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateFormulaBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out of the labeled block while id still holds the failed id. For
    // example, a missing et_koef2 produces a message naming et_koef2 even if tv_name1 is also
    // absent.
    missingId: {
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

      id = R.id.ll_exerciseSection1;
      LinearLayout llExerciseSection1 = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseSection1 == null) {
        break missingId;
      }

      id = R.id.tv_name1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
        break missingId;
      }

      // Casts the root unchecked; a root other than a ScrollView throws ClassCastException instead
      // of the missing-view error.
      return new DialogUpdateFormulaBinding((ScrollView) rootView, etKoef1, etKoef2, ivImage1,
          llExerciseSection1, tvName1);
    }
    // Converts the numeric id into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
