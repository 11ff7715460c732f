/*
 * Binds the fragment_equipcfg layout, a ScrollView root with a description input, an included
 * photo layout and two LinearLayout sections. bind looks up the four id-bearing children in order,
 * wraps the photo include in PartialPhotoBinding and builds the holder; the first child not found
 * stops bind with a NullPointerException carrying its resource name. The root is stored twice, as
 * rootView and as stubIdForScrollAutoSaving.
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

/**
 * @noinspection NullableProblems
 */
public final class FragmentEquipcfgBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etDescription;

  /**
   * Nested binding for the included photo layout, not the include's root view.
   */
  @NonNull
  public final PartialPhotoBinding incPhoto;

  @NonNull
  public final LinearLayout llDescriptionSection;

  @NonNull
  public final LinearLayout llPhotoSection;

  /**
   * Same ScrollView object as rootView, exposed publicly while rootView stays private.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  private FragmentEquipcfgBinding(@NonNull ScrollView rootView, @NonNull EditText etDescription,
      @NonNull PartialPhotoBinding incPhoto, @NonNull LinearLayout llDescriptionSection,
      @NonNull LinearLayout llPhotoSection, @NonNull ScrollView stubIdForScrollAutoSaving) {
    this.rootView = rootView;
    this.etDescription = etDescription;
    this.incPhoto = incPhoto;
    this.llDescriptionSection = llDescriptionSection;
    this.llPhotoSection = llPhotoSection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEquipcfgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEquipcfgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_equipcfg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEquipcfgBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go in the order description, photo include, description section, photo section; if
      // the include and a section are both missing, the error names inc_photo.
      id = R.id.et_description;
      EditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.inc_photo;
      View incPhoto = ViewBindings.findChildViewById(rootView, id);
      if (incPhoto == null) {
        break missingId;
      }
      PartialPhotoBinding binding_incPhoto = PartialPhotoBinding.bind(incPhoto);

      id = R.id.ll_descriptionSection;
      LinearLayout llDescriptionSection = ViewBindings.findChildViewById(rootView, id);
      if (llDescriptionSection == null) {
        break missingId;
      }

      id = R.id.ll_photoSection;
      LinearLayout llPhotoSection = ViewBindings.findChildViewById(rootView, id);
      if (llPhotoSection == null) {
        break missingId;
      }

      // Assigned by casting the root after all lookups pass, so it is never null and adds no
      // failure case beyond a ClassCastException.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      return new FragmentEquipcfgBinding((ScrollView) rootView, etDescription, binding_incPhoto,
          llDescriptionSection, llPhotoSection, stubIdForScrollAutoSaving);
    }
    // Only reached by break; getResourceName maps the int id to a package:type/entry string for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
