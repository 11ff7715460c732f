/*
 * Binds the dialog_rest_time layout to nineteen typed fields under a ConstraintLayout root: a
 * MaterialButton, an ImageView, six RadioButtons, three RadioGroups and eight TextViews. inflate
 * creates the tree and hands the root to bind. bind resolves each id one after another and either
 * constructs the binding with every field set or throws naming the first id that was not found.
 * The fields are final and public, so callers read views straight from the binding.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class DialogRestTimeBinding implements ViewBinding {
  /**
   * The inflated root itself, kept separately from the child fields and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btApply;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RadioButton rbCalc;

  @NonNull
  public final RadioButton rbGlobal;

  @NonNull
  public final RadioButton rbNotCalc;

  @NonNull
  public final RadioButton rbNotOverwrite;

  @NonNull
  public final RadioButton rbOverwrite;

  @NonNull
  public final RadioButton rbPreviousOrGlobal;

  @NonNull
  public final RadioGroup rgCalcMethod;

  @NonNull
  public final RadioGroup rgCalcTime;

  @NonNull
  public final RadioGroup rgOverrideTime;

  @NonNull
  public final TextView tvCalcMethodTitle;

  @NonNull
  public final TextView tvCalcTimeTitle;

  @NonNull
  public final TextView tvCheckDefaultsTitle;

  @NonNull
  public final TextView tvOverrideTimeTitle;

  @NonNull
  public final TextView tvRestAfterExercise;

  @NonNull
  public final TextView tvRestAfterWarming;

  @NonNull
  public final TextView tvRestAfterWorking;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private. It takes every view already resolved, so an instance is complete from the moment it
   * exists, and the final fields cannot be pointed at other views later.
   */
  private DialogRestTimeBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btApply,
      @NonNull ImageView ivClose, @NonNull RadioButton rbCalc, @NonNull RadioButton rbGlobal,
      @NonNull RadioButton rbNotCalc, @NonNull RadioButton rbNotOverwrite,
      @NonNull RadioButton rbOverwrite, @NonNull RadioButton rbPreviousOrGlobal,
      @NonNull RadioGroup rgCalcMethod, @NonNull RadioGroup rgCalcTime,
      @NonNull RadioGroup rgOverrideTime, @NonNull TextView tvCalcMethodTitle,
      @NonNull TextView tvCalcTimeTitle, @NonNull TextView tvCheckDefaultsTitle,
      @NonNull TextView tvOverrideTimeTitle, @NonNull TextView tvRestAfterExercise,
      @NonNull TextView tvRestAfterWarming, @NonNull TextView tvRestAfterWorking,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btApply = btApply;
    this.ivClose = ivClose;
    this.rbCalc = rbCalc;
    this.rbGlobal = rbGlobal;
    this.rbNotCalc = rbNotCalc;
    this.rbNotOverwrite = rbNotOverwrite;
    this.rbOverwrite = rbOverwrite;
    this.rbPreviousOrGlobal = rbPreviousOrGlobal;
    this.rgCalcMethod = rgCalcMethod;
    this.rgCalcTime = rgCalcTime;
    this.rgOverrideTime = rgOverrideTime;
    this.tvCalcMethodTitle = tvCalcMethodTitle;
    this.tvCalcTimeTitle = tvCalcTimeTitle;
    this.tvCheckDefaultsTitle = tvCheckDefaultsTitle;
    this.tvOverrideTimeTitle = tvOverrideTimeTitle;
    this.tvRestAfterExercise = tvRestAfterExercise;
    this.tvRestAfterWarming = tvRestAfterWarming;
    this.tvRestAfterWorking = tvRestAfterWorking;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the concrete ConstraintLayout type rather than the View declared by ViewBinding, so
    // callers need no cast.
    return rootView;
  }

  @NonNull
  public static DialogRestTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the caller to place the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRestTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root itself, which bind
    // needs. Attaching to the parent, if requested, is done separately below.
    View root = inflater.inflate(R.layout.dialog_rest_time, parent, false);
    if (attachToParent) {
      // Only runs when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestTimeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Views are resolved in field order, from bt_apply to tv_title. The id variable is
      // reassigned before each lookup, so a break always carries the id of the lookup that failed.
      id = R.id.bt_apply;
      MaterialButton btApply = ViewBindings.findChildViewById(rootView, id);
      if (btApply == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // Each RadioButton is found directly under rootView by its own id. Nothing in this method
      // ties it to one of the RadioGroups looked up later.
      id = R.id.rb_calc;
      RadioButton rbCalc = ViewBindings.findChildViewById(rootView, id);
      if (rbCalc == null) {
        break missingId;
      }

      id = R.id.rb_global;
      RadioButton rbGlobal = ViewBindings.findChildViewById(rootView, id);
      if (rbGlobal == null) {
        break missingId;
      }

      id = R.id.rb_notCalc;
      RadioButton rbNotCalc = ViewBindings.findChildViewById(rootView, id);
      if (rbNotCalc == null) {
        break missingId;
      }

      id = R.id.rb_notOverwrite;
      RadioButton rbNotOverwrite = ViewBindings.findChildViewById(rootView, id);
      if (rbNotOverwrite == null) {
        break missingId;
      }

      id = R.id.rb_overwrite;
      RadioButton rbOverwrite = ViewBindings.findChildViewById(rootView, id);
      if (rbOverwrite == null) {
        break missingId;
      }

      id = R.id.rb_previousOrGlobal;
      RadioButton rbPreviousOrGlobal = ViewBindings.findChildViewById(rootView, id);
      if (rbPreviousOrGlobal == null) {
        break missingId;
      }

      // The three RadioGroups are looked up the same way as the buttons. If the layout loses, say,
      // rg_calcTime, every lookup before it succeeds and the block exits there.
      id = R.id.rg_calcMethod;
      RadioGroup rgCalcMethod = ViewBindings.findChildViewById(rootView, id);
      if (rgCalcMethod == null) {
        break missingId;
      }

      id = R.id.rg_calcTime;
      RadioGroup rgCalcTime = ViewBindings.findChildViewById(rootView, id);
      if (rgCalcTime == null) {
        break missingId;
      }

      id = R.id.rg_overrideTime;
      RadioGroup rgOverrideTime = ViewBindings.findChildViewById(rootView, id);
      if (rgOverrideTime == null) {
        break missingId;
      }

      // The title and rest-after TextViews are all required; losing any one of them makes bind
      // throw, not return a partial binding.
      id = R.id.tv_calcMethodTitle;
      TextView tvCalcMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCalcMethodTitle == null) {
        break missingId;
      }

      id = R.id.tv_calcTimeTitle;
      TextView tvCalcTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCalcTimeTitle == null) {
        break missingId;
      }

      id = R.id.tv_checkDefaultsTitle;
      TextView tvCheckDefaultsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckDefaultsTitle == null) {
        break missingId;
      }

      id = R.id.tv_overrideTimeTitle;
      TextView tvOverrideTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOverrideTimeTitle == null) {
        break missingId;
      }

      id = R.id.tv_restAfterExercise;
      TextView tvRestAfterExercise = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterExercise == null) {
        break missingId;
      }

      id = R.id.tv_restAfterWarming;
      TextView tvRestAfterWarming = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterWarming == null) {
        break missingId;
      }

      id = R.id.tv_restAfterWorking;
      TextView tvRestAfterWorking = ViewBindings.findChildViewById(rootView, id);
      if (tvRestAfterWorking == null) {
        break missingId;
      }

      // tv_title is also an id in dialog_common_suggestion. The lookup is limited to this
      // rootView, so sharing the id does not mix the two layouts.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The twenty arguments are positional, and many share a type. Swapping two RadioButtons or
      // two TextViews would compile and run, but bind the fields to the wrong views. The cast
      // needs the layout root to be a ConstraintLayout.
      return new DialogRestTimeBinding((ConstraintLayout) rootView, btApply, ivClose, rbCalc,
          rbGlobal, rbNotCalc, rbNotOverwrite, rbOverwrite, rbPreviousOrGlobal, rgCalcMethod,
          rgCalcTime, rgOverrideTime, tvCalcMethodTitle, tvCalcTimeTitle, tvCheckDefaultsTitle,
          tvOverrideTimeTitle, tvRestAfterExercise, tvRestAfterWarming, tvRestAfterWorking,
          tvTitle);
    }
    // Reached only through a break. The full resource name of the first missing id, for example
    // one ending in id/rb_global, goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
