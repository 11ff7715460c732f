/*
 * Gives typed access to the fragment_ver_history layout: a ScrollView root, which is also exposed
 * as nsvRoot, and a single required TextView. The inflate methods build the tree and pass it to
 * bind. bind returns the binding or throws a NullPointerException if tv_verHistory is absent.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

@SuppressWarnings("unused")
public final class FragmentVerHistoryBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The same object as rootView; bind fills both fields from the cast root.
   */
  @NonNull
  public final ScrollView nsvRoot;

  @NonNull
  public final TextView tvVerHistory;

  private FragmentVerHistoryBinding(@NonNull ScrollView rootView, @NonNull ScrollView nsvRoot,
      @NonNull TextView tvVerHistory) {
    this.rootView = rootView;
    this.nsvRoot = nsvRoot;
    this.tvVerHistory = tvVerHistory;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_ver_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a ScrollView fails with
      // ClassCastException even when tv_verHistory exists.
      ScrollView nsvRoot = (ScrollView) rootView;

      id = R.id.tv_verHistory;
      TextView tvVerHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvVerHistory == null) {
        break missingId;
      }

      return new FragmentVerHistoryBinding((ScrollView) rootView, nsvRoot, tvVerHistory);
    }
    // Only one lookup can break out of the block, so the name reported here is always that of
    // tv_verHistory.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
