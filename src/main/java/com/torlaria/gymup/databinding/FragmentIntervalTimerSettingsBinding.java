/*
 * Binds the fragment_interval_timer_settings layout to typed fields under a LinearLayout root. The
 * 16 fields are one start button, four EditTexts, eight image buttons in decrease and increase
 * pairs, a LinearLayout section, a ScrollView and a text view. Both inflate overloads end in bind.
 * bind looks up the 16 IDs in a fixed order and then calls the private constructor, or throws a
 * NullPointerException naming the first ID not found. The class only holds references; it attaches
 * no listeners and reads or writes no values.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentIntervalTimerSettingsBinding implements ViewBinding {
  /**
   * The only view here not looked up by ID; bind casts the root it was given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final EditText etIntervals;

  @NonNull
  public final EditText etPreparation;

  @NonNull
  public final EditText etRest;

  @NonNull
  public final EditText etWork;

  /**
   * The eight image buttons pair by name with etIntervals, etPreparation, etRest and etWork.
   * Nothing in this class links a button to its field, so that pairing exists only in the names.
   */
  @NonNull
  public final ImageButton ibDecreaseIntervals;

  @NonNull
  public final ImageButton ibDecreasePreparation;

  @NonNull
  public final ImageButton ibDecreaseRest;

  @NonNull
  public final ImageButton ibDecreaseWork;

  @NonNull
  public final ImageButton ibIncreaseIntervals;

  @NonNull
  public final ImageButton ibIncreasePreparation;

  @NonNull
  public final ImageButton ibIncreaseRest;

  @NonNull
  public final ImageButton ibIncreaseWork;

  @NonNull
  public final LinearLayout llDistanceSection;

  /**
   * Required like every other child: removing the stubIdForScrollAutoSaving ID from the layout
   * makes bind throw the missing-ID error.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvStat;

  /**
   * Parameter order must match what bind passes. Several neighbours share a type, such as etRest
   * and etWork or the eight ImageButtons, so a swap compiles but wires the wrong view.
   */
  private FragmentIntervalTimerSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnStart, @NonNull EditText etIntervals,
      @NonNull EditText etPreparation, @NonNull EditText etRest, @NonNull EditText etWork,
      @NonNull ImageButton ibDecreaseIntervals, @NonNull ImageButton ibDecreasePreparation,
      @NonNull ImageButton ibDecreaseRest, @NonNull ImageButton ibDecreaseWork,
      @NonNull ImageButton ibIncreaseIntervals, @NonNull ImageButton ibIncreasePreparation,
      @NonNull ImageButton ibIncreaseRest, @NonNull ImageButton ibIncreaseWork,
      @NonNull LinearLayout llDistanceSection, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvStat) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.etIntervals = etIntervals;
    this.etPreparation = etPreparation;
    this.etRest = etRest;
    this.etWork = etWork;
    this.ibDecreaseIntervals = ibDecreaseIntervals;
    this.ibDecreasePreparation = ibDecreasePreparation;
    this.ibDecreaseRest = ibDecreaseRest;
    this.ibDecreaseWork = ibDecreaseWork;
    this.ibIncreaseIntervals = ibIncreaseIntervals;
    this.ibIncreasePreparation = ibIncreasePreparation;
    this.ibIncreaseRest = ibIncreaseRest;
    this.ibIncreaseWork = ibIncreaseWork;
    this.llDistanceSection = llDistanceSection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvStat = tvStat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntervalTimerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false, so parent only supplies layout
   * parameters. parent must be non-null whenever attachToParent is true, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static FragmentIntervalTimerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_interval_timer_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntervalTimerSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The lookup order decides which ID is reported when several are missing. For example, with
      // both et_rest and tv_stat absent, only et_rest is named.
      id = R.id.btn_start;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.et_intervals;
      EditText etIntervals = ViewBindings.findChildViewById(rootView, id);
      if (etIntervals == null) {
        break missingId;
      }

      id = R.id.et_preparation;
      EditText etPreparation = ViewBindings.findChildViewById(rootView, id);
      if (etPreparation == null) {
        break missingId;
      }

      id = R.id.et_rest;
      EditText etRest = ViewBindings.findChildViewById(rootView, id);
      if (etRest == null) {
        break missingId;
      }

      id = R.id.et_work;
      EditText etWork = ViewBindings.findChildViewById(rootView, id);
      if (etWork == null) {
        break missingId;
      }

      id = R.id.ib_decreaseIntervals;
      ImageButton ibDecreaseIntervals = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreaseIntervals == null) {
        break missingId;
      }

      id = R.id.ib_decreasePreparation;
      ImageButton ibDecreasePreparation = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreasePreparation == null) {
        break missingId;
      }

      id = R.id.ib_decreaseRest;
      ImageButton ibDecreaseRest = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreaseRest == null) {
        break missingId;
      }

      id = R.id.ib_decreaseWork;
      ImageButton ibDecreaseWork = ViewBindings.findChildViewById(rootView, id);
      if (ibDecreaseWork == null) {
        break missingId;
      }

      id = R.id.ib_increaseIntervals;
      ImageButton ibIncreaseIntervals = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreaseIntervals == null) {
        break missingId;
      }

      id = R.id.ib_increasePreparation;
      ImageButton ibIncreasePreparation = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreasePreparation == null) {
        break missingId;
      }

      id = R.id.ib_increaseRest;
      ImageButton ibIncreaseRest = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreaseRest == null) {
        break missingId;
      }

      id = R.id.ib_increaseWork;
      ImageButton ibIncreaseWork = ViewBindings.findChildViewById(rootView, id);
      if (ibIncreaseWork == null) {
        break missingId;
      }

      id = R.id.ll_distanceSection;
      LinearLayout llDistanceSection = ViewBindings.findChildViewById(rootView, id);
      if (llDistanceSection == null) {
        break missingId;
      }

      id = R.id.stubIdForScrollAutoSaving;
      ScrollView stubIdForScrollAutoSaving = ViewBindings.findChildViewById(rootView, id);
      if (stubIdForScrollAutoSaving == null) {
        break missingId;
      }

      id = R.id.tv_stat;
      TextView tvStat = ViewBindings.findChildViewById(rootView, id);
      if (tvStat == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all 16 lookups succeed, so a wrong root type
      // surfaces as a ClassCastException rather than the missing-ID message.
      return new FragmentIntervalTimerSettingsBinding((LinearLayout) rootView, btnStart, etIntervals,
          etPreparation, etRest, etWork, ibDecreaseIntervals, ibDecreasePreparation, ibDecreaseRest,
          ibDecreaseWork, ibIncreaseIntervals, ibIncreasePreparation, ibIncreaseRest, ibIncreaseWork,
          llDistanceSection, stubIdForScrollAutoSaving, tvStat);
    }
    // After a break, id holds the failed ID. For example, a missing ib_increaseWork yields a
    // message ending in id/ib_increaseWork.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
