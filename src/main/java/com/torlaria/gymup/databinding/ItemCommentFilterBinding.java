/*
 * Binds the item_comment_filter layout: a LinearLayoutCompat root with two CheckBoxes, a
 * LinearLayout section and two RadioButtons. Both inflate overloads end in bind, which finds the
 * five children in declaration order. It returns a binding only when all five are present, and
 * otherwise throws with the name of the first id that failed.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * The constructor is private, so instances come only from bind; each public field refers to a view
 * inside the root and is fixed once bind has built the instance.
 */
public final class ItemCommentFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CheckBox cbFavoriteOnly;

  @NonNull
  public final CheckBox cbThExerciseOnly;

  @NonNull
  public final LinearLayout llThExerciseSection;

  @NonNull
  public final RadioButton rbByAlphabet;

  @NonNull
  public final RadioButton rbByUsing;

  private ItemCommentFilterBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CheckBox cbFavoriteOnly, @NonNull CheckBox cbThExerciseOnly,
      @NonNull LinearLayout llThExerciseSection, @NonNull RadioButton rbByAlphabet,
      @NonNull RadioButton rbByUsing) {
    this.rootView = rootView;
    this.cbFavoriteOnly = cbFavoriteOnly;
    this.cbThExerciseOnly = cbThExerciseOnly;
    this.llThExerciseSection = llThExerciseSection;
    this.rbByAlphabet = rbByAlphabet;
    this.rbByUsing = rbByUsing;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns the root given to bind, typed as LinearLayoutCompat because bind casts it to that
    // class.
    return rootView;
  }

  @NonNull
  public static ItemCommentFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned View as the layout root; when attaching
    // is requested, the addView call below does it instead.
    View root = inflater.inflate(R.layout.item_comment_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentFilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cb_favoriteOnly;
      CheckBox cbFavoriteOnly = ViewBindings.findChildViewById(rootView, id);
      if (cbFavoriteOnly == null) {
        break missingId;
      }

      id = R.id.cb_thExerciseOnly;
      CheckBox cbThExerciseOnly = ViewBindings.findChildViewById(rootView, id);
      if (cbThExerciseOnly == null) {
        break missingId;
      }

      id = R.id.ll_thExerciseSection;
      LinearLayout llThExerciseSection = ViewBindings.findChildViewById(rootView, id);
      if (llThExerciseSection == null) {
        break missingId;
      }

      id = R.id.rb_byAlphabet;
      RadioButton rbByAlphabet = ViewBindings.findChildViewById(rootView, id);
      if (rbByAlphabet == null) {
        break missingId;
      }

      id = R.id.rb_byUsing;
      RadioButton rbByUsing = ViewBindings.findChildViewById(rootView, id);
      if (rbByUsing == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayoutCompat, or this cast throws ClassCastException after
      // all five lookups have already succeeded.
      return new ItemCommentFilterBinding((LinearLayoutCompat) rootView, cbFavoriteOnly,
          cbThExerciseOnly, llThExerciseSection, rbByAlphabet, rbByUsing);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; for
    // example, a missing rb_byUsing is reported only after the four earlier lookups have passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
