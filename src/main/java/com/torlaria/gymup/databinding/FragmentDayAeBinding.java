/*
 * Binds the fragment_day_ae layout, whose ScrollView root holds name and short-description inputs,
 * a visual label with a tooltip icon, and LinearLayout sections. bind checks each required child
 * in order and records which id it is checking, so a failure can be reported by name; on success
 * every field is filled and the holder is returned. The root appears twice in the result, once as
 * rootView and once as stubIdForScrollAutoSaving.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * @noinspection NullableProblems
 */
public final class FragmentDayAeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etShortDescription;

  @NonNull
  public final ImageView ivVisualLabelTooltip;

  @NonNull
  public final LinearLayout llDescriptionSection;

  @NonNull
  public final LinearLayout llNameSection;

  @NonNull
  public final LinearLayout llVisualLabelSection;

  /**
   * Refers to the same ScrollView object as rootView; bind takes it from the root itself instead
   * of searching for it among the children.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvVisualLabel;

  private FragmentDayAeBinding(@NonNull ScrollView rootView, @NonNull EditText etName,
      @NonNull EditText etShortDescription, @NonNull ImageView ivVisualLabelTooltip,
      @NonNull LinearLayout llDescriptionSection, @NonNull LinearLayout llNameSection,
      @NonNull LinearLayout llVisualLabelSection, @NonNull ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvVisualLabel) {
    this.rootView = rootView;
    this.etName = etName;
    this.etShortDescription = etShortDescription;
    this.ivVisualLabelTooltip = ivVisualLabelTooltip;
    this.llDescriptionSection = llDescriptionSection;
    this.llNameSection = llNameSection;
    this.llVisualLabelSection = llVisualLabelSection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvVisualLabel = tvVisualLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDayAeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDayAeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_day_ae, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDayAeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step follows one pattern: store the id, look it up under the root, break to the error
      // path on null; the order of steps decides which id is reported when several are missing.
      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_shortDescription;
      EditText etShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (etShortDescription == null) {
        break missingId;
      }

      id = R.id.iv_visualLabelTooltip;
      ImageView ivVisualLabelTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivVisualLabelTooltip == null) {
        break missingId;
      }

      id = R.id.ll_descriptionSection;
      LinearLayout llDescriptionSection = ViewBindings.findChildViewById(rootView, id);
      if (llDescriptionSection == null) {
        break missingId;
      }

      id = R.id.ll_nameSection;
      LinearLayout llNameSection = ViewBindings.findChildViewById(rootView, id);
      if (llNameSection == null) {
        break missingId;
      }

      id = R.id.ll_visualLabelSection;
      LinearLayout llVisualLabelSection = ViewBindings.findChildViewById(rootView, id);
      if (llVisualLabelSection == null) {
        break missingId;
      }

      // No lookup and no null check here: the root is simply cast, so this step can only fail by
      // ClassCastException, and id still holds ll_visualLabelSection until the next assignment.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_visualLabel;
      TextView tvVisualLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVisualLabel == null) {
        break missingId;
      }

      // Both the first and the seventh argument are the root ScrollView, so getRoot() and
      // stubIdForScrollAutoSaving return the same instance.
      return new FragmentDayAeBinding((ScrollView) rootView, etName, etShortDescription,
          ivVisualLabelTooltip, llDescriptionSection, llNameSection, llVisualLabelSection,
          stubIdForScrollAutoSaving, tvVisualLabel);
    }
    // Only reached through a break; the numeric id is turned into its resource name so the message
    // names the absent view, for example one ending in id/tv_visualLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
