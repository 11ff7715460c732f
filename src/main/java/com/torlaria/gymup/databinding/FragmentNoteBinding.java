/*
 * Binds the fragment_note layout, a ScrollView root with title, note, date-time and visual label
 * sections, into final fields. inflate creates the tree and passes it to bind, which resolves each
 * id in a fixed order and builds the binding only when all are found. The date_time child is held
 * as a PartialDateTimeBinding rather than a plain view, and the root ScrollView doubles as
 * stubIdForScrollAutoSaving.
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

public final class FragmentNoteBinding implements ViewBinding {
  /**
   * Same object as stubIdForScrollAutoSaving, since bind passes the root into both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final PartialDateTimeBinding dateTime;

  @NonNull
  public final EditText etNote;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final ImageView ivVisualLabelTooltip;

  @NonNull
  public final LinearLayout llDateTimeSection;

  @NonNull
  public final LinearLayout llNoteSection;

  @NonNull
  public final LinearLayout llTitleSection;

  @NonNull
  public final LinearLayout llVisualLabelSection;

  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvVisualLabel;

  /**
   * Private, so instances come only from bind after all lookups succeed.
   */
  private FragmentNoteBinding(@NonNull ScrollView rootView, @NonNull PartialDateTimeBinding dateTime,
      @NonNull EditText etNote, @NonNull EditText etTitle, @NonNull ImageView ivVisualLabelTooltip,
      @NonNull LinearLayout llDateTimeSection, @NonNull LinearLayout llNoteSection,
      @NonNull LinearLayout llTitleSection, @NonNull LinearLayout llVisualLabelSection,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull TextView tvVisualLabel) {
    this.rootView = rootView;
    this.dateTime = dateTime;
    this.etNote = etNote;
    this.etTitle = etTitle;
    this.ivVisualLabelTooltip = ivVisualLabelTooltip;
    this.llDateTimeSection = llDateTimeSection;
    this.llNoteSection = llNoteSection;
    this.llTitleSection = llTitleSection;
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
  public static FragmentNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the ScrollView root itself; attachToParent true with a null
    // parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.date_time;
      View dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }
      // The nested bind runs right after this null check, before any later id here is looked up,
      // so whatever it does with the date_time view happens even if a later lookup then fails.
      PartialDateTimeBinding binding_dateTime = PartialDateTimeBinding.bind(dateTime);

      id = R.id.et_note;
      // findChildViewById takes its type from this assignment, so an et_note view of another class
      // throws ClassCastException here instead of reaching the null check.
      EditText etNote = ViewBindings.findChildViewById(rootView, id);
      if (etNote == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.iv_visualLabelTooltip;
      ImageView ivVisualLabelTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivVisualLabelTooltip == null) {
        break missingId;
      }

      id = R.id.ll_dateTimeSection;
      LinearLayout llDateTimeSection = ViewBindings.findChildViewById(rootView, id);
      if (llDateTimeSection == null) {
        break missingId;
      }

      id = R.id.ll_noteSection;
      LinearLayout llNoteSection = ViewBindings.findChildViewById(rootView, id);
      if (llNoteSection == null) {
        break missingId;
      }

      id = R.id.ll_titleSection;
      LinearLayout llTitleSection = ViewBindings.findChildViewById(rootView, id);
      if (llTitleSection == null) {
        break missingId;
      }

      id = R.id.ll_visualLabelSection;
      LinearLayout llVisualLabelSection = ViewBindings.findChildViewById(rootView, id);
      if (llVisualLabelSection == null) {
        break missingId;
      }

      // The root cast sits between the section lookups and tv_visualLabel, so a root of another
      // type is noticed only after the section layouts have been found.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_visualLabel;
      TextView tvVisualLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVisualLabel == null) {
        break missingId;
      }

      return new FragmentNoteBinding((ScrollView) rootView, binding_dateTime, etNote, etTitle,
          ivVisualLabelTooltip, llDateTimeSection, llNoteSection, llTitleSection,
          llVisualLabelSection, stubIdForScrollAutoSaving, tvVisualLabel);
    }
    // Example: with both et_title and tv_visualLabel absent, the lookups stop at et_title, id
    // keeps R.id.et_title, and the message ends in id/et_title; tv_visualLabel is not reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
