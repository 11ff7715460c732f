/*
 * Binds the fragment_common_1value layout to typed fields for its LinearLayout root, a
 * MaterialButton, an EditText and a ScrollView. Both inflate overloads end in bind. bind can also
 * be called on a view inflated elsewhere. It returns an instance only when all three children are
 * found.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentCommon1valueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnMainAction;

  @NonNull
  public final EditText etName;

  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  private FragmentCommon1valueBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnMainAction, @NonNull EditText etName,
      @NonNull ScrollView stubIdForScrollAutoSaving) {
    this.rootView = rootView;
    this.btnMainAction = btnMainAction;
    this.etName = etName;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
  }

  /**
   * Returns the root stored by bind, typed as LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommon1valueBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommon1valueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given; the parent still supplies layout
    // params, and attaching happens below.
    View root = inflater.inflate(R.layout.fragment_common_1value, parent, false);
    // With attachToParent true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommon1valueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the first missing view, and no later
    // view is searched.
    missingId: {
      id = R.id.btn_mainAction;
      MaterialButton btnMainAction = ViewBindings.findChildViewById(rootView, id);
      if (btnMainAction == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.stubIdForScrollAutoSaving;
      ScrollView stubIdForScrollAutoSaving = ViewBindings.findChildViewById(rootView, id);
      if (stubIdForScrollAutoSaving == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentCommon1valueBinding((LinearLayout) rootView, btnMainAction, etName,
          stubIdForScrollAutoSaving);
    }
    // If only et_name is absent, id is still R.id.et_name, and the message ends with its
    // "package:id/et_name" resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
