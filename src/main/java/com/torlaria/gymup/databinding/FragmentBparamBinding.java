/*
 * Binds the fragment_bparam layout, whose ScrollView root holds a CommentView, an EditText, a
 * CircleImageView, a TextView, four LinearLayout sections and an included date-time layout. bind
 * resolves each of these by id in a fixed order and wraps the include in PartialDateTimeBinding.
 * It throws a NullPointerException naming the first id not found. stubIdForScrollAutoSaving is
 * never looked up: it is the root ScrollView itself, so it and getRoot return the same object.
 * Both inflate overloads funnel into bind.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.ui.widget.CommentView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentBparamBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CommentView cvComment;

  @NonNull
  public final EditText etSize;

  /**
   * Nested binding for the include, giving typed access to its children through incDateTime's
   * fields.
   */
  @NonNull
  public final PartialDateTimeBinding incDateTime;

  @NonNull
  public final CircleImageView ivImage;

  @NonNull
  public final LinearLayout llDateTimeSection;

  @NonNull
  public final LinearLayout llParameterSection;

  @NonNull
  public final LinearLayout llSizeSection;

  @NonNull
  public final LinearLayout llThBParam;

  /**
   * Declared nullable, but bind always fills it with the root, so in every instance bind returns
   * it is non-null and identical to rootView.
   */
  @Nullable
  public final ScrollView stubIdForScrollAutoSaving;

  @NonNull
  public final TextView tvBodyPart;

  private FragmentBparamBinding(@NonNull ScrollView rootView, @NonNull CommentView cvComment,
      @NonNull EditText etSize, @NonNull PartialDateTimeBinding incDateTime,
      @NonNull CircleImageView ivImage, @NonNull LinearLayout llDateTimeSection,
      @NonNull LinearLayout llParameterSection, @NonNull LinearLayout llSizeSection,
      @NonNull LinearLayout llThBParam, @Nullable ScrollView stubIdForScrollAutoSaving,
      @NonNull TextView tvBodyPart) {
    this.rootView = rootView;
    this.cvComment = cvComment;
    this.etSize = etSize;
    this.incDateTime = incDateTime;
    this.ivImage = ivImage;
    this.llDateTimeSection = llDateTimeSection;
    this.llParameterSection = llParameterSection;
    this.llSizeSection = llSizeSection;
    this.llThBParam = llThBParam;
    this.stubIdForScrollAutoSaving = stubIdForScrollAutoSaving;
    this.tvBodyPart = tvBodyPart;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBparamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBparamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, so the returned view is this layout's ScrollView,
    // which bind casts. Attaching is left to the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_bparam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBparamBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so on a break it still holds the id that failed; the
    // error message is built from it after the block.
    missingId: {
      id = R.id.cv_comment;
      CommentView cvComment = ViewBindings.findChildViewById(rootView, id);
      if (cvComment == null) {
        break missingId;
      }

      id = R.id.et_size;
      EditText etSize = ViewBindings.findChildViewById(rootView, id);
      if (etSize == null) {
        break missingId;
      }

      id = R.id.inc_dateTime;
      View incDateTime = ViewBindings.findChildViewById(rootView, id);
      if (incDateTime == null) {
        break missingId;
      }
      // Converted to its own binding right away, so the include's inner views are resolved here,
      // before iv_image is checked.
      PartialDateTimeBinding binding_incDateTime = PartialDateTimeBinding.bind(incDateTime);

      id = R.id.iv_image;
      CircleImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ll_dateTimeSection;
      LinearLayout llDateTimeSection = ViewBindings.findChildViewById(rootView, id);
      if (llDateTimeSection == null) {
        break missingId;
      }

      id = R.id.ll_parameterSection;
      LinearLayout llParameterSection = ViewBindings.findChildViewById(rootView, id);
      if (llParameterSection == null) {
        break missingId;
      }

      id = R.id.ll_sizeSection;
      LinearLayout llSizeSection = ViewBindings.findChildViewById(rootView, id);
      if (llSizeSection == null) {
        break missingId;
      }

      id = R.id.ll_thBParam;
      LinearLayout llThBParam = ViewBindings.findChildViewById(rootView, id);
      if (llThBParam == null) {
        break missingId;
      }

      // There is no lookup and no break here, because the root is reused. This cast, like the one
      // in the constructor call, throws ClassCastException if the root is not a ScrollView.
      ScrollView stubIdForScrollAutoSaving = (ScrollView) rootView;

      id = R.id.tv_bodyPart;
      TextView tvBodyPart = ViewBindings.findChildViewById(rootView, id);
      if (tvBodyPart == null) {
        break missingId;
      }

      return new FragmentBparamBinding((ScrollView) rootView, cvComment, etSize, binding_incDateTime,
          ivImage, llDateTimeSection, llParameterSection, llSizeSection, llThBParam,
          stubIdForScrollAutoSaving, tvBodyPart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
