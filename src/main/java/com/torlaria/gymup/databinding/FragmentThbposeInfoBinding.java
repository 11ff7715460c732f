/*
 * Binds the fragment_thbpose_info layout, an image and two text views inside a ScrollView, to
 * public fields. Callers either inflate, which builds the tree from the layout resource and passes
 * its root to bind, or call bind on a view they already hold. bind checks each required child in
 * turn and either returns a complete binding or throws naming the first one missing.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class FragmentThbposeInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView ivImg1;

  /**
   * Refers to the same ScrollView as the root; bind assigns it by casting the root rather than
   * searching children.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final TextView tvName;

  private FragmentThbposeInfoBinding(@NonNull ScrollView rootView, @NonNull ImageView ivImg1,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull TextView tvGuide,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivImg1 = ivImg1;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvGuide = tvGuide;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThbposeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is created without a container and left unattached, so the caller
    // must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThbposeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_thbpose_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThbposeInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block acts as a single exit for failed lookups: each check that sees null breaks
    // to the throw below, with id still naming the view that was not found.
    missingId: {
      id = R.id.iv_img1;
      ImageView ivImg1 = ViewBindings.findChildViewById(rootView, id);
      if (ivImg1 == null) {
        break missingId;
      }

      // No null check here because the root itself is this view; a root that is not a ScrollView
      // throws ClassCastException instead.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_guide;
      TextView tvGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvGuide == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new FragmentThbposeInfoBinding((ScrollView) rootView, ivImg1, stubIdForScrollAutoSaving,
          tvGuide, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
