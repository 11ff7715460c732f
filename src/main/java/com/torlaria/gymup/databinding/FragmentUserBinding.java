/*
 * Gives typed access to the views of the fragment_user layout: a ScrollView root holding name and
 * comment EditTexts, three LinearLayout sections and an included photo layout wrapped in its own
 * PartialPhotoBinding. Both inflate methods build the view tree and pass it to bind, which looks
 * up each required child by id and throws a NullPointerException naming the first one it cannot
 * find. Every field is final and set once by the private constructor, so an instance can only come
 * out of bind.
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

@SuppressWarnings("unused")
public final class FragmentUserBinding implements ViewBinding {
  /**
   * Outermost view of the layout, returned by getRoot. bind casts the passed view to ScrollView,
   * so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final EditText etName;

  /**
   * A nested binding for the included photo layout rather than a plain view; its own children are
   * resolved by PartialPhotoBinding.bind.
   */
  @NonNull
  public final PartialPhotoBinding incPhoto;

  @NonNull
  public final LinearLayout llCommentSection;

  @NonNull
  public final LinearLayout llNameSection;

  @NonNull
  public final LinearLayout llPhotoSection;

  /**
   * The same object as rootView, not a separate lookup; bind fills it with the cast root.
   */
  @NonNull
  public final ScrollView stubIdForScrollAutoSaving;

  private FragmentUserBinding(@NonNull ScrollView rootView, @NonNull EditText etComment,
      @NonNull EditText etName, @NonNull PartialPhotoBinding incPhoto,
      @NonNull LinearLayout llCommentSection, @NonNull LinearLayout llNameSection,
      @NonNull LinearLayout llPhotoSection, @NonNull ScrollView stubIdForScrollAutoSaving) {
    this.rootView = rootView;
    this.etComment = etComment;
    this.etName = etName;
    this.incPhoto = incPhoto;
    this.llCommentSection = llCommentSection;
    this.llNameSection = llNameSection;
    this.llPhotoSection = llPhotoSection;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, while attaching
    // is done by hand below. parent must be non-null whenever attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is stored before each lookup, so after any break it still names the view that was
      // not found.
      id = R.id.et_comment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.inc_photo;
      View incPhoto = ViewBindings.findChildViewById(rootView, id);
      if (incPhoto == null) {
        break missingId;
      }
      PartialPhotoBinding binding_incPhoto = PartialPhotoBinding.bind(incPhoto);

      id = R.id.ll_commentSection;
      LinearLayout llCommentSection = ViewBindings.findChildViewById(rootView, id);
      if (llCommentSection == null) {
        break missingId;
      }

      id = R.id.ll_nameSection;
      LinearLayout llNameSection = ViewBindings.findChildViewById(rootView, id);
      if (llNameSection == null) {
        break missingId;
      }

      id = R.id.ll_photoSection;
      LinearLayout llPhotoSection = ViewBindings.findChildViewById(rootView, id);
      if (llPhotoSection == null) {
        break missingId;
      }

      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      return new FragmentUserBinding((ScrollView) rootView, etComment, etName, binding_incPhoto,
          llCommentSection, llNameSection, llPhotoSection, stubIdForScrollAutoSaving);
    }
    // For example "com.torlaria.gymup:id/et_name" when et_name is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
