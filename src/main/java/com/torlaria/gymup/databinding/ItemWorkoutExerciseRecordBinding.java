/*
 * Holds typed references to the views of the item_workout_exercise_record layout, whose root is a
 * FrameLayout containing a Material share button, a LinearLayout and three text views. inflate
 * creates the tree, optionally adds it to a parent and then calls bind. bind resolves the five
 * children by ID in order and either returns a fully populated holder or throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class ItemWorkoutExerciseRecordBinding implements ViewBinding {
  /**
   * Unlike the other item holders here, the root is a FrameLayout, and getRoot returns that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnShare;

  /**
   * A child LinearLayout found by the ID ll_root; it is not the view held in rootView.
   */
  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextView tvRecordName;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  private ItemWorkoutExerciseRecordBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnShare, @NonNull LinearLayout llRoot,
      @NonNull TextView tvRecordName, @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.btnShare = btnShare;
    this.llRoot = llRoot;
    this.tvRecordName = tvRecordName;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkoutExerciseRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkoutExerciseRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the FrameLayout root itself, which bind casts.
    View root = inflater.inflate(R.layout.item_workout_exercise_record, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkoutExerciseRecordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.btn_share;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.ll_root;
      LinearLayout llRoot = ViewBindings.findChildViewById(rootView, id);
      if (llRoot == null) {
        break missingId;
      }

      // The IDs tvRecordName and tvValue are used exactly as written, without the underscore form
      // used by btn_share and tv_title, so the layout must match them.
      id = R.id.tvRecordName;
      TextView tvRecordName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // Reached only when all five views were found; the cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new ItemWorkoutExerciseRecordBinding((FrameLayout) rootView, btnShare, llRoot,
          tvRecordName, tvTitle, tvValue);
    }
    // Converts the failing ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
