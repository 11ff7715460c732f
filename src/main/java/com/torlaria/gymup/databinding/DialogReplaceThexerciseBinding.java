/*
 * Wraps the dialog_replace_thexercise layout, whose ScrollView root holds two parallel sections,
 * each with a circular image and a name text. The numeric suffix pairs each image and name with
 * its section. inflate creates the layout detached, optionally adds it to the parent, and passes
 * it to bind. bind looks up all six children by id in a fixed order, both images first, then both
 * sections, then both names. It throws on the first view that is absent, so a layout missing
 * several views reports only the earliest in that order.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class DialogReplaceThexerciseBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CircleImageView ivImage1;

  @NonNull
  public final CircleImageView ivImage2;

  /**
   * Contains the first exercise's image and name; llExerciseSection2 is its counterpart for the
   * second exercise.
   */
  @NonNull
  public final LinearLayout llExerciseSection1;

  @NonNull
  public final LinearLayout llExerciseSection2;

  @NonNull
  public final TextView tvName1;

  @NonNull
  public final TextView tvName2;

  private DialogReplaceThexerciseBinding(@NonNull ScrollView rootView,
      @NonNull CircleImageView ivImage1, @NonNull CircleImageView ivImage2,
      @NonNull LinearLayout llExerciseSection1, @NonNull LinearLayout llExerciseSection2,
      @NonNull TextView tvName1, @NonNull TextView tvName2) {
    this.rootView = rootView;
    this.ivImage1 = ivImage1;
    this.ivImage2 = ivImage2;
    this.llExerciseSection1 = llExerciseSection1;
    this.llExerciseSection2 = llExerciseSection2;
    this.tvName1 = tvName1;
    this.tvName2 = tvName2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReplaceThexerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReplaceThexerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view by hand; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_replace_thexercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReplaceThexerciseBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every null lookup to one error path with id still holding the failed
    // id. For example, if ll_exerciseSection2 and tv_name1 are both absent, the message names
    // ll_exerciseSection2.
    missingId: {
      id = R.id.iv_image1;
      CircleImageView ivImage1 = ViewBindings.findChildViewById(rootView, id);
      if (ivImage1 == null) {
        break missingId;
      }

      id = R.id.iv_image2;
      CircleImageView ivImage2 = ViewBindings.findChildViewById(rootView, id);
      if (ivImage2 == null) {
        break missingId;
      }

      id = R.id.ll_exerciseSection1;
      LinearLayout llExerciseSection1 = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseSection1 == null) {
        break missingId;
      }

      id = R.id.ll_exerciseSection2;
      LinearLayout llExerciseSection2 = ViewBindings.findChildViewById(rootView, id);
      if (llExerciseSection2 == null) {
        break missingId;
      }

      id = R.id.tv_name1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
        break missingId;
      }

      id = R.id.tv_name2;
      TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvName2 == null) {
        break missingId;
      }

      // Casts the root unchecked, so a root other than a ScrollView throws ClassCastException at
      // this point.
      return new DialogReplaceThexerciseBinding((ScrollView) rootView, ivImage1, ivImage2,
          llExerciseSection1, llExerciseSection2, tvName1, tvName2);
    }
    // Maps the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
