/*
 * Binds the fragment_bparam_history layout, a LinearLayout root holding a FrameLayout, a ListView
 * and an included hint layout. bind checks fl_graph, inc_hint and lv_pastResults in that order,
 * wrapping the include in PartialNoItemsClickHintBinding. It throws a NullPointerException naming
 * the first one missing; otherwise it returns an instance whose final fields hold those views.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentBparamHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flGraph;

  @NonNull
  public final PartialNoItemsClickHintBinding incHint;

  @NonNull
  public final ListView lvPastResults;

  private FragmentBparamHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flGraph, @NonNull PartialNoItemsClickHintBinding incHint,
      @NonNull ListView lvPastResults) {
    this.rootView = rootView;
    this.flGraph = flGraph;
    this.incHint = incHint;
    this.lvPastResults = lvPastResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBparamHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBparamHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the returned view as this layout's LinearLayout root. With
    // attachToParent true, the parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_bparam_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBparamHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment precedes its lookup, so a missing lv_pastResults, for example, is
    // reported only after fl_graph and inc_hint were found.
    missingId: {
      id = R.id.fl_graph;
      FrameLayout flGraph = ViewBindings.findChildViewById(rootView, id);
      if (flGraph == null) {
        break missingId;
      }

      id = R.id.inc_hint;
      View incHint = ViewBindings.findChildViewById(rootView, id);
      if (incHint == null) {
        break missingId;
      }
      PartialNoItemsClickHintBinding binding_incHint = PartialNoItemsClickHintBinding.bind(incHint);

      id = R.id.lv_pastResults;
      ListView lvPastResults = ViewBindings.findChildViewById(rootView, id);
      if (lvPastResults == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, which throws ClassCastException for any other root
      // type.
      return new FragmentBparamHistoryBinding((LinearLayout) rootView, flGraph, binding_incHint,
          lvPastResults);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
