/*
 * Binds the fragment_thbparam_info layout, whose root is a ScrollView, to typed fields for an
 * image and two texts. The inflate overloads inflate without attaching, add the root to the parent
 * if asked, and pass the root to bind. bind looks up each child in turn, reuses the root itself as
 * stubIdForScrollAutoSaving, and throws a NullPointerException naming the first id it cannot find.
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

public final class FragmentThbparamInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView ivScheme;

  /**
   * This is the same object as rootView and getRoot(), because bind fills it by casting the root
   * instead of searching for a child.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  private FragmentThbparamInfoBinding(@NonNull ScrollView rootView, @NonNull ImageView ivScheme,
      @NonNull ScrollView stubIdForScrollAutoSaving, @NonNull TextView tvInfo,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivScheme = ivScheme;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThbparamInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThbparamInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the inflated ScrollView and not parent; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_thbparam_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThbparamInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the missing view.
      id = R.id.iv_scheme;
      ImageView ivScheme = ViewBindings.findChildViewById(rootView, id);
      if (ivScheme == null) {
        break missingId;
      }

      // No child search is made here, because such a search skips the root; the cast throws
      // ClassCastException if the root is not a ScrollView.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new FragmentThbparamInfoBinding((ScrollView) rootView, ivScheme,
          stubIdForScrollAutoSaving, tvInfo, tvName);
    }
    // Runs only after a break and converts the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
