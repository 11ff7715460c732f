/*
 * Binds the fragment_handbooks layout into typed references: a NestedScrollView root and five
 * section views. Each section is held as an ItemSmartPreviewBinding rather than a raw view. Both
 * inflate overloads finish in bind, and a caller can also pass an already inflated tree straight
 * to bind. bind looks up the five section IDs in a fixed order and wraps each found view. It then
 * builds the binding, or throws a NullPointerException naming the first ID it could not find.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentHandbooksBinding implements ViewBinding {
  /**
   * Returned by getRoot to satisfy ViewBinding; bind passes the same cast root for both this field
   * and nsvRoot, so they are one object.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final NestedScrollView nsvRoot;

  /**
   * Each section field holds a nested binding built from the child view with the matching ID, not
   * the view itself.
   */
  @NonNull
  public final ItemSmartPreviewBinding vgBParamsSection;

  @NonNull
  public final ItemSmartPreviewBinding vgBPosesSection;

  @NonNull
  public final ItemSmartPreviewBinding vgExercisesSection;

  @NonNull
  public final ItemSmartPreviewBinding vgFactsSection;

  @NonNull
  public final ItemSmartPreviewBinding vgProgramsSection;

  /**
   * Private so instances come only from bind, which passes in only views it has found.
   */
  private FragmentHandbooksBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView nsvRoot, @NonNull ItemSmartPreviewBinding vgBParamsSection,
      @NonNull ItemSmartPreviewBinding vgBPosesSection,
      @NonNull ItemSmartPreviewBinding vgExercisesSection,
      @NonNull ItemSmartPreviewBinding vgFactsSection,
      @NonNull ItemSmartPreviewBinding vgProgramsSection) {
    this.rootView = rootView;
    this.nsvRoot = nsvRoot;
    this.vgBParamsSection = vgBParamsSection;
    this.vgBPosesSection = vgBPosesSection;
    this.vgExercisesSection = vgExercisesSection;
    this.vgFactsSection = vgFactsSection;
    this.vgProgramsSection = vgProgramsSection;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHandbooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false, so parent only supplies layout
   * parameters; attaching is done by addView afterwards. parent must be non-null when
   * attachToParent is true, or addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentHandbooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_handbooks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHandbooksBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a NestedScrollView fails with a
      // ClassCastException rather than the missing-ID error.
      NestedScrollView nsvRoot = (NestedScrollView) rootView;

      id = R.id.vg_bParamsSection;
      View vgBParamsSection = ViewBindings.findChildViewById(rootView, id);
      if (vgBParamsSection == null) {
        break missingId;
      }
      // The nested binding is created right after its view is found, so a later missing section
      // aborts before the remaining sections are wrapped.
      ItemSmartPreviewBinding binding_vgBParamsSection = ItemSmartPreviewBinding.bind(vgBParamsSection);

      id = R.id.vg_bPosesSection;
      View vgBPosesSection = ViewBindings.findChildViewById(rootView, id);
      if (vgBPosesSection == null) {
        break missingId;
      }
      ItemSmartPreviewBinding binding_vgBPosesSection = ItemSmartPreviewBinding.bind(vgBPosesSection);

      id = R.id.vg_exercisesSection;
      View vgExercisesSection = ViewBindings.findChildViewById(rootView, id);
      if (vgExercisesSection == null) {
        break missingId;
      }
      ItemSmartPreviewBinding binding_vgExercisesSection = ItemSmartPreviewBinding.bind(vgExercisesSection);

      id = R.id.vg_factsSection;
      View vgFactsSection = ViewBindings.findChildViewById(rootView, id);
      if (vgFactsSection == null) {
        break missingId;
      }
      ItemSmartPreviewBinding binding_vgFactsSection = ItemSmartPreviewBinding.bind(vgFactsSection);

      id = R.id.vg_programsSection;
      View vgProgramsSection = ViewBindings.findChildViewById(rootView, id);
      if (vgProgramsSection == null) {
        break missingId;
      }
      ItemSmartPreviewBinding binding_vgProgramsSection = ItemSmartPreviewBinding.bind(vgProgramsSection);

      return new FragmentHandbooksBinding((NestedScrollView) rootView, nsvRoot,
          binding_vgBParamsSection, binding_vgBPosesSection, binding_vgExercisesSection,
          binding_vgFactsSection, binding_vgProgramsSection);
    }
    // After a break, id still holds the ID that failed. For example, a missing vg_factsSection
    // produces a message ending in id/vg_factsSection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
