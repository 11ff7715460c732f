/*
 * Gives typed, non-null references to the views of the exec progress layout. Either inflate
 * overload inflates the layout, optionally attaches it, and hands the root to bind. bind looks up
 * each required child in a fixed order and builds the instance through the private constructor.
 * The first id that cannot be found stops binding with a NullPointerException naming that id, and
 * once built every field stays assigned for the binding's life.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * A view binding class for the layout R.layout.fragment_exec_progress.
 */
public final class FragmentExecProgressBinding implements ViewBinding {
  /**
   * The inflated layout's root; bind casts it to ScrollView, so a layout whose root is another
   * view type fails there with a ClassCastException instead of the missing-view exception.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout flGraphAvgRestTime;

  @NonNull
  public final FrameLayout flGraphDistance;

  @NonNull
  public final FrameLayout flGraphEffort;

  @NonNull
  public final FrameLayout flGraphKpsh;

  @NonNull
  public final FrameLayout flGraphMax1RM;

  @NonNull
  public final FrameLayout flGraphMaxWeight;

  @NonNull
  public final FrameLayout flGraphTime;

  @NonNull
  public final FrameLayout flGraphTonnage;

  /**
   * Holds the binding of the included hint layout, so the views inside it are reached through this
   * field rather than through fields of this class.
   */
  @NonNull
  public final PartialNoItemsClickHintBinding incHint;

  @NonNull
  public final ImageView ivClearDay;

  @NonNull
  public final ImageView ivClearPeriod;

  /**
   * Same object as rootView, because bind assigns the root itself here instead of looking up a
   * child; it exposes the root publicly as a ScrollView.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvPeriod;

  private FragmentExecProgressBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout flGraphAvgRestTime, @NonNull FrameLayout flGraphDistance,
      @NonNull FrameLayout flGraphEffort, @NonNull FrameLayout flGraphKpsh,
      @NonNull FrameLayout flGraphMax1RM, @NonNull FrameLayout flGraphMaxWeight,
      @NonNull FrameLayout flGraphTime, @NonNull FrameLayout flGraphTonnage,
      @NonNull PartialNoItemsClickHintBinding incHint, @NonNull ImageView ivClearDay,
      @NonNull ImageView ivClearPeriod, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvDay, @NonNull TextView tvPeriod) {
    this.rootView = rootView;
    this.flGraphAvgRestTime = flGraphAvgRestTime;
    this.flGraphDistance = flGraphDistance;
    this.flGraphEffort = flGraphEffort;
    this.flGraphKpsh = flGraphKpsh;
    this.flGraphMax1RM = flGraphMax1RM;
    this.flGraphMaxWeight = flGraphMaxWeight;
    this.flGraphTime = flGraphTime;
    this.flGraphTonnage = flGraphTonnage;
    this.incHint = incHint;
    this.ivClearDay = ivClearDay;
    this.ivClearPeriod = ivClearPeriod;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvDay = tvDay;
    this.tvPeriod = tvPeriod;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExecProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExecProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view afterwards, while passing parent still lets the
    // inflater create layout params for it; when attachToParent is true, parent must not be null
    // because it is dereferenced next.
    View root = inflater.inflate(R.layout.fragment_exec_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExecProgressBinding bind(@NonNull View rootView) {
    // id always holds the id of the last lookup attempted, so after a break it names the first
    // missing view; lookups run in field order, so if both tv_day and tv_period are absent, only
    // tv_day is reported.
    int id;
    missingId: {
      id = R.id.fl_graphAvgRestTime;
      FrameLayout flGraphAvgRestTime = ViewBindings.findChildViewById(rootView, id);
      if (flGraphAvgRestTime == null) {
        break missingId;
      }

      id = R.id.fl_graphDistance;
      FrameLayout flGraphDistance = ViewBindings.findChildViewById(rootView, id);
      if (flGraphDistance == null) {
        break missingId;
      }

      id = R.id.fl_graphEffort;
      FrameLayout flGraphEffort = ViewBindings.findChildViewById(rootView, id);
      if (flGraphEffort == null) {
        break missingId;
      }

      id = R.id.fl_graphKpsh;
      FrameLayout flGraphKpsh = ViewBindings.findChildViewById(rootView, id);
      if (flGraphKpsh == null) {
        break missingId;
      }

      id = R.id.fl_graphMax1RM;
      FrameLayout flGraphMax1RM = ViewBindings.findChildViewById(rootView, id);
      if (flGraphMax1RM == null) {
        break missingId;
      }

      id = R.id.fl_graphMaxWeight;
      FrameLayout flGraphMaxWeight = ViewBindings.findChildViewById(rootView, id);
      if (flGraphMaxWeight == null) {
        break missingId;
      }

      id = R.id.fl_graphTime;
      FrameLayout flGraphTime = ViewBindings.findChildViewById(rootView, id);
      if (flGraphTime == null) {
        break missingId;
      }

      id = R.id.fl_graphTonnage;
      FrameLayout flGraphTonnage = ViewBindings.findChildViewById(rootView, id);
      if (flGraphTonnage == null) {
        break missingId;
      }

      id = R.id.inc_hint;
      // Kept as a plain View because only the included layout's own bind uses it; the binding it
      // returns is what gets stored, not this view.
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      PartialNoItemsClickHintBinding binding_incHint = PartialNoItemsClickHintBinding.bind(incHint);

      id = R.id.iv_clearDay;
      ImageView ivClearDay = ViewBindings.findChildViewById(rootView, id);
      if (ivClearDay == null) {
        break missingId;
      }

      id = R.id.iv_clearPeriod;
      ImageView ivClearPeriod = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPeriod == null) {
        break missingId;
      }

      // No lookup is made here: the root itself is reused, so this step can never break out of the
      // block.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_day;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tv_period;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      return new FragmentExecProgressBinding((ScrollView) rootView, flGraphAvgRestTime,
          flGraphDistance, flGraphEffort, flGraphKpsh, flGraphMax1RM, flGraphMaxWeight, flGraphTime,
          flGraphTonnage, binding_incHint, ivClearDay, ivClearPeriod, stubIdForScrollAutoSaving,
          tvDay, tvPeriod);
    }
    // Reached only through a break. For a missing tv_day the message ends in its full resource
    // name, such as com.torlaria.gymup:id/tv_day.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
