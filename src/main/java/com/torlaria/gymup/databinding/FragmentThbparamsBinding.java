/*
 * Wires the views of the fragment_thbparams layout into typed fields so callers avoid repeated
 * lookups. Either inflate overload builds the view tree and hands it to bind, which finds each
 * required child by id and builds the binding only if all of them are present. A binding can also
 * be made by calling bind directly on a view that is already inflated, and getRoot returns the
 * scroll view at the top of the tree.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentThbparamsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CheckBox cbUsedBefore;

  @NonNull
  public final NestedScrollView nsvRoot;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvNotFoundMsg;

  private FragmentThbparamsBinding(@NonNull NestedScrollView rootView,
      @NonNull CheckBox cbUsedBefore, @NonNull NestedScrollView nsvRoot,
      @NonNull RecyclerView rvItems, @NonNull TextView tvNotFoundMsg) {
    this.rootView = rootView;
    this.cbUsedBefore = cbUsedBefore;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.tvNotFoundMsg = tvNotFoundMsg;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThbparamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThbparamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view separately, so the parent only supplies
    // layout parameters and attachToParent alone decides attachment.
    View root = inflater.inflate(R.layout.fragment_thbparams, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThbparamsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so when one returns null and control breaks out of this
    // block, id still holds the missing view's id for the error below; checks run in field order
    // and only the first missing view is reported.
    missingId: {
      id = R.id.cb_usedBefore;
      CheckBox cbUsedBefore = ViewBindings.findChildViewById(rootView, id);
      if (cbUsedBefore == null) {
        break missingId;
      }

      NestedScrollView nsvRoot = (NestedScrollView) rootView;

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

      return new FragmentThbparamsBinding((NestedScrollView) rootView, cbUsedBefore, nsvRoot,
          rvItems, tvNotFoundMsg);
    }
    // Turns the numeric id into its resource name so the exception names the view, e.g. a layout
    // lacking rv_items reports that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
