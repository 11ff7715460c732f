/*
 * Gives the workout results screen typed, non-null references to the 18 plain views and 10 nested
 * parameter-row bindings of R.layout.fragment_workout_results. Callers either inflate the layout
 * through one of the two inflate overloads or hand an already inflated tree to bind. Both paths
 * end in bind, which looks up every view by id and only then calls the private constructor. The
 * result is all-or-nothing: bind either returns a binding whose every field is set, or throws
 * naming the first id it failed to find. Nothing is looked up again later, so the fields stay tied
 * to the tree they were bound from.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for R.layout.fragment_workout_results (workout results screen); the root is a NestedScrollView.
 */
public final class FragmentWorkoutResultsBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; its type is NestedScrollView because bind casts the
   * passed root to that class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btAnalyzeByAi;

  @NonNull
  public final MaterialButton btDetails;

  @NonNull
  public final MaterialButton btShare;

  @NonNull
  public final ImageView ivDeleteAiAnalysis;

  @NonNull
  public final ImageView ivMusclesScheme;

  @NonNull
  public final LinearLayout llAiHelper;

  @NonNull
  public final LinearLayout llAutoActionsSection;

  @NonNull
  public final LinearLayout llBackupToDriveSection;

  @NonNull
  public final LinearLayout llBackupToSdSection;

  @NonNull
  public final LinearLayout llExportToFitSection;

  @NonNull
  public final LinearLayout llFactSection;

  @NonNull
  public final TextView tvDriveBackupState;

  @NonNull
  public final TextView tvFactSummary;

  @NonNull
  public final TextView tvFactTitle;

  @NonNull
  public final TextView tvFitExportState;

  @NonNull
  public final TextView tvPreviousWorkout;

  @NonNull
  public final TextView tvResponse;

  @NonNull
  public final TextView tvSdBackupState;

  /**
   * Each vg*Section field is a nested PartialWorkoutParamBinding rather than a View. All ten
   * sections are bound with the same binding class, and bind wraps each found section view by
   * passing it to PartialWorkoutParamBinding.bind as that binding's root.
   */
  @NonNull
  public final PartialWorkoutParamBinding vgCaloriesSection;

  @NonNull
  public final PartialWorkoutParamBinding vgDistanceSection;

  @NonNull
  public final PartialWorkoutParamBinding vgDurationSection;

  @NonNull
  public final PartialWorkoutParamBinding vgEffortSection;

  @NonNull
  public final PartialWorkoutParamBinding vgExercisesSection;

  @NonNull
  public final PartialWorkoutParamBinding vgIntensitySection;

  @NonNull
  public final PartialWorkoutParamBinding vgPulseSection;

  @NonNull
  public final PartialWorkoutParamBinding vgRepsSection;

  @NonNull
  public final PartialWorkoutParamBinding vgSetsSection;

  @NonNull
  public final PartialWorkoutParamBinding vgTonnageSection;

  private FragmentWorkoutResultsBinding(@NonNull NestedScrollView rootView, @NonNull MaterialButton btAnalyzeByAi, @NonNull MaterialButton btDetails, @NonNull MaterialButton btShare, @NonNull ImageView ivDeleteAiAnalysis, @NonNull ImageView ivMusclesScheme, @NonNull LinearLayout llAiHelper, @NonNull LinearLayout llAutoActionsSection, @NonNull LinearLayout llBackupToDriveSection, @NonNull LinearLayout llBackupToSdSection, @NonNull LinearLayout llExportToFitSection, @NonNull LinearLayout llFactSection, @NonNull TextView tvDriveBackupState, @NonNull TextView tvFactSummary, @NonNull TextView tvFactTitle, @NonNull TextView tvFitExportState, @NonNull TextView tvPreviousWorkout, @NonNull TextView tvResponse, @NonNull TextView tvSdBackupState, @NonNull PartialWorkoutParamBinding vgCaloriesSection, @NonNull PartialWorkoutParamBinding vgDistanceSection, @NonNull PartialWorkoutParamBinding vgDurationSection, @NonNull PartialWorkoutParamBinding vgEffortSection, @NonNull PartialWorkoutParamBinding vgExercisesSection, @NonNull PartialWorkoutParamBinding vgIntensitySection, @NonNull PartialWorkoutParamBinding vgPulseSection, @NonNull PartialWorkoutParamBinding vgRepsSection, @NonNull PartialWorkoutParamBinding vgSetsSection, @NonNull PartialWorkoutParamBinding vgTonnageSection) {
    this.rootView = rootView;
    this.btAnalyzeByAi = btAnalyzeByAi;
    this.btDetails = btDetails;
    this.btShare = btShare;
    this.ivDeleteAiAnalysis = ivDeleteAiAnalysis;
    this.ivMusclesScheme = ivMusclesScheme;
    this.llAiHelper = llAiHelper;
    this.llAutoActionsSection = llAutoActionsSection;
    this.llBackupToDriveSection = llBackupToDriveSection;
    this.llBackupToSdSection = llBackupToSdSection;
    this.llExportToFitSection = llExportToFitSection;
    this.llFactSection = llFactSection;
    this.tvDriveBackupState = tvDriveBackupState;
    this.tvFactSummary = tvFactSummary;
    this.tvFactTitle = tvFactTitle;
    this.tvFitExportState = tvFitExportState;
    this.tvPreviousWorkout = tvPreviousWorkout;
    this.tvResponse = tvResponse;
    this.tvSdBackupState = tvSdBackupState;
    this.vgCaloriesSection = vgCaloriesSection;
    this.vgDistanceSection = vgDistanceSection;
    this.vgDurationSection = vgDurationSection;
    this.vgEffortSection = vgEffortSection;
    this.vgExercisesSection = vgExercisesSection;
    this.vgIntensitySection = vgIntensitySection;
    this.vgPulseSection = vgPulseSection;
    this.vgRepsSection = vgRepsSection;
    this.vgSetsSection = vgSetsSection;
    this.vgTonnageSection = vgTonnageSection;
  }

  /**
   * Returns the same view that was passed to bind, so it is the layout's top view, not any parent
   * it was added to.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the inflated root gets no layout
   * params from a container and is not attached anywhere.
   */
  @NonNull
  public static FragmentWorkoutResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot fixed to false even when a parent is given, so the parent is used
   * only to build the root's layout params. A true attachToParent needs a non-null parent, because
   * the explicit addView below is called on it.
   */
  @NonNull
  public static FragmentWorkoutResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_workout_results, parent, false);
    // Attaching after inflation keeps root pointing at the layout's own top view; inflating with
    // attachToRoot true would return the parent instead, and bind could not cast that to
    // NestedScrollView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the 28 required ids in a fixed order inside the labeled block missingId. Each lookup
   * goes through ViewBindings.findChildViewById, which searches the root's descendants at any
   * depth but not the root itself. The first null breaks out of the block with id still holding
   * the failing id, so later views are never looked up. The passed view must be a
   * NestedScrollView, or the final cast throws ClassCastException.
   */
  @NonNull
  public static FragmentWorkoutResultsBinding bind(@NonNull View rootView) {
    // Declared outside the block so the failing id survives the break and can be turned into a
    // name for the error message.
    int id;
    missingId: {
      id = R.id.bt_analyzeByAi;
      MaterialButton btAnalyzeByAi = ViewBindings.findChildViewById(rootView, id);
      if (btAnalyzeByAi == null) {
        break missingId;
      }

      id = R.id.bt_details;
      MaterialButton btDetails = ViewBindings.findChildViewById(rootView, id);
      if (btDetails == null) {
        break missingId;
      }

      id = R.id.bt_share;
      MaterialButton btShare = ViewBindings.findChildViewById(rootView, id);
      if (btShare == null) {
        break missingId;
      }

      id = R.id.iv_deleteAiAnalysis;
      ImageView ivDeleteAiAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteAiAnalysis == null) {
        break missingId;
      }

      id = R.id.iv_musclesScheme;
      ImageView ivMusclesScheme = ViewBindings.findChildViewById(rootView, id);
      if (ivMusclesScheme == null) {
        break missingId;
      }

      id = R.id.ll_aiHelper;
      LinearLayout llAiHelper = ViewBindings.findChildViewById(rootView, id);
      if (llAiHelper == null) {
        break missingId;
      }

      id = R.id.ll_autoActionsSection;
      LinearLayout llAutoActionsSection = ViewBindings.findChildViewById(rootView, id);
      if (llAutoActionsSection == null) {
        break missingId;
      }

      id = R.id.ll_backupToDriveSection;
      LinearLayout llBackupToDriveSection = ViewBindings.findChildViewById(rootView, id);
      if (llBackupToDriveSection == null) {
        break missingId;
      }

      id = R.id.ll_backupToSdSection;
      LinearLayout llBackupToSdSection = ViewBindings.findChildViewById(rootView, id);
      if (llBackupToSdSection == null) {
        break missingId;
      }

      id = R.id.ll_exportToFitSection;
      LinearLayout llExportToFitSection = ViewBindings.findChildViewById(rootView, id);
      if (llExportToFitSection == null) {
        break missingId;
      }

      id = R.id.ll_factSection;
      LinearLayout llFactSection = ViewBindings.findChildViewById(rootView, id);
      if (llFactSection == null) {
        break missingId;
      }

      id = R.id.tv_driveBackupState;
      TextView tvDriveBackupState = ViewBindings.findChildViewById(rootView, id);
      if (tvDriveBackupState == null) {
        break missingId;
      }

      id = R.id.tv_factSummary;
      TextView tvFactSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvFactSummary == null) {
        break missingId;
      }

      id = R.id.tv_factTitle;
      TextView tvFactTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFactTitle == null) {
        break missingId;
      }

      id = R.id.tv_fitExportState;
      TextView tvFitExportState = ViewBindings.findChildViewById(rootView, id);
      if (tvFitExportState == null) {
        break missingId;
      }

      id = R.id.tv_previousWorkout;
      TextView tvPreviousWorkout = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviousWorkout == null) {
        break missingId;
      }

      id = R.id.tv_response;
      TextView tvResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvResponse == null) {
        break missingId;
      }

      id = R.id.tv_sdBackupState;
      TextView tvSdBackupState = ViewBindings.findChildViewById(rootView, id);
      if (tvSdBackupState == null) {
        break missingId;
      }

      // Sections are found as plain Views and only then wrapped. A missing section breaks out
      // before its nested bind runs, so no nested binding is ever built for an absent section.
      id = R.id.vg_caloriesSection;
      View vgCaloriesSection = ViewBindings.findChildViewById(rootView, id);
      if (vgCaloriesSection == null) {
        break missingId;
      }
      // Hands the section's inner views to PartialWorkoutParamBinding.bind, with the found section
      // view as its root, so this binding keeps only the nested binding and not the section view
      // itself.
      PartialWorkoutParamBinding binding_vgCaloriesSection = PartialWorkoutParamBinding.bind(vgCaloriesSection);

      id = R.id.vg_distanceSection;
      View vgDistanceSection = ViewBindings.findChildViewById(rootView, id);
      if (vgDistanceSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgDistanceSection = PartialWorkoutParamBinding.bind(vgDistanceSection);

      id = R.id.vg_durationSection;
      View vgDurationSection = ViewBindings.findChildViewById(rootView, id);
      if (vgDurationSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgDurationSection = PartialWorkoutParamBinding.bind(vgDurationSection);

      id = R.id.vg_effortSection;
      View vgEffortSection = ViewBindings.findChildViewById(rootView, id);
      if (vgEffortSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgEffortSection = PartialWorkoutParamBinding.bind(vgEffortSection);

      id = R.id.vg_exercisesSection;
      View vgExercisesSection = ViewBindings.findChildViewById(rootView, id);
      if (vgExercisesSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgExercisesSection = PartialWorkoutParamBinding.bind(vgExercisesSection);

      id = R.id.vg_intensitySection;
      View vgIntensitySection = ViewBindings.findChildViewById(rootView, id);
      if (vgIntensitySection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgIntensitySection = PartialWorkoutParamBinding.bind(vgIntensitySection);

      id = R.id.vg_pulseSection;
      View vgPulseSection = ViewBindings.findChildViewById(rootView, id);
      if (vgPulseSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgPulseSection = PartialWorkoutParamBinding.bind(vgPulseSection);

      id = R.id.vg_repsSection;
      View vgRepsSection = ViewBindings.findChildViewById(rootView, id);
      if (vgRepsSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgRepsSection = PartialWorkoutParamBinding.bind(vgRepsSection);

      id = R.id.vg_setsSection;
      View vgSetsSection = ViewBindings.findChildViewById(rootView, id);
      if (vgSetsSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgSetsSection = PartialWorkoutParamBinding.bind(vgSetsSection);

      id = R.id.vg_tonnageSection;
      View vgTonnageSection = ViewBindings.findChildViewById(rootView, id);
      if (vgTonnageSection == null) {
        break missingId;
      }
      PartialWorkoutParamBinding binding_vgTonnageSection = PartialWorkoutParamBinding.bind(vgTonnageSection);

      // Reached only when all 28 lookups succeeded; the cast assumes the layout's top view is a
      // NestedScrollView, matching the rootView field.
      return new FragmentWorkoutResultsBinding((NestedScrollView) rootView, btAnalyzeByAi, btDetails, btShare, ivDeleteAiAnalysis, ivMusclesScheme, llAiHelper, llAutoActionsSection, llBackupToDriveSection, llBackupToSdSection, llExportToFitSection, llFactSection, tvDriveBackupState, tvFactSummary, tvFactTitle, tvFitExportState, tvPreviousWorkout, tvResponse, tvSdBackupState, binding_vgCaloriesSection, binding_vgDistanceSection, binding_vgDurationSection, binding_vgEffortSection, binding_vgExercisesSection, binding_vgIntensitySection, binding_vgPulseSection, binding_vgRepsSection, binding_vgSetsSection, binding_vgTonnageSection);
    }
    // Reached only through a break. Example: if tv_factTitle is absent, the first 13 lookups
    // succeed, id is left at R.id.tv_factTitle, and the message reads "Missing required view with
    // ID: <package>:id/tv_factTitle".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying the resource name. Reusing the name
    // missingId for a String is legal because labels and local variables live in separate
    // namespaces.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
