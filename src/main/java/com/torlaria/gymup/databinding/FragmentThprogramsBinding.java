/*
 * Binds the fragment_thprograms tree, rooted at a LinearLayout, to a ConstraintLayout, an
 * ImageButton, two TextViews and a RecyclerView. inflate creates the tree and passes it to bind.
 * bind resolves all five ids in order and returns an instance only if every one is present.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

/**
 * Holds the views of fragment_thprograms. All fields are non-null once bind returns.
 */
@SuppressWarnings("all")
public final class FragmentThprogramsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clFilterSection;

  @NonNull
  public final ImageButton ivClear;

  @NonNull
  public final TextView tvFilter;

  /**
   * rv_items is also used in FragmentThexercisesBinding; each binding searches only under its own
   * root, so the two lookups never see each other's views.
   */
  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvNotFoundMsg;

  private FragmentThprogramsBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clFilterSection,
      @NonNull ImageButton ivClear,
      @NonNull TextView tvFilter,
      @NonNull RecyclerView rvItems,
      @NonNull TextView tvNotFoundMsg) {
    this.rootView = rootView;
    this.clFilterSection = clFilterSection;
    this.ivClear = ivClear;
    this.tvFilter = tvFilter;
    this.rvItems = rvItems;
    this.tvNotFoundMsg = tvNotFoundMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThprogramsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThprogramsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached so parent only supplies layout params; with attachToParent
    // true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_thprograms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThprogramsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // id is set before each lookup so that a break leaves it naming the first missing view.
    missingId: {
      id = R.id.cl_filterSection;
      ConstraintLayout clFilterSection = ViewBindings.findChildViewById(rootView, id);
      if (clFilterSection == null) {
        break missingId;
      }

      // findChildViewById returns whatever type the local declares, so if the XML view under
      // iv_clear is not an ImageButton, this assignment throws ClassCastException.
      id = R.id.iv_clear;
      ImageButton ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.tv_filter;
      TextView tvFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvFilter == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_notFoundMsg;
      TextView tvNotFoundMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvNotFoundMsg == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentThprogramsBinding((LinearLayout) rootView, clFilterSection, ivClear, tvFilter, rvItems, tvNotFoundMsg);
    }
    // Builds the message from the full resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
