/*
 * Wraps the views of the item_calendar layout: a FrameLayout root holding one SquareTextView and
 * seven ImageView indicators. Callers either inflate the layout through one of the two inflate
 * overloads, which both end in bind, or pass an already inflated root to bind directly. bind
 * resolves the eight child ids in a fixed order and either returns a binding holding all of them
 * or throws, so no binding exists with a view missing.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.roomorama.caldroid.SquareTextView;

public final class ItemCalendarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SquareTextView calendarTv;

  @NonNull
  public final ImageView ivBParamIndicator;

  @NonNull
  public final ImageView ivBPhotoIndicator;

  @NonNull
  public final ImageView ivNoteIndicator;

  @NonNull
  public final ImageView ivProgramIndicator;

  @NonNull
  public final ImageView ivWorkoutIndicator1;

  @NonNull
  public final ImageView ivWorkoutIndicator2;

  @NonNull
  public final ImageView ivWorkoutIndicator3;

  private ItemCalendarBinding(@NonNull FrameLayout rootView, @NonNull SquareTextView calendarTv,
      @NonNull ImageView ivBParamIndicator, @NonNull ImageView ivBPhotoIndicator,
      @NonNull ImageView ivNoteIndicator, @NonNull ImageView ivProgramIndicator,
      @NonNull ImageView ivWorkoutIndicator1, @NonNull ImageView ivWorkoutIndicator2,
      @NonNull ImageView ivWorkoutIndicator3) {
    this.rootView = rootView;
    this.calendarTv = calendarTv;
    this.ivBParamIndicator = ivBParamIndicator;
    this.ivBPhotoIndicator = ivBPhotoIndicator;
    this.ivNoteIndicator = ivNoteIndicator;
    this.ivProgramIndicator = ivProgramIndicator;
    this.ivWorkoutIndicator1 = ivWorkoutIndicator1;
    this.ivWorkoutIndicator2 = ivWorkoutIndicator2;
    this.ivWorkoutIndicator3 = ivWorkoutIndicator3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because inflate would otherwise return the parent rather
    // than the inflated layout root; the parent is used only to build matching layout params, and
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.item_calendar, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this throws a NullPointerException, so the
      // parent may be null only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id that was not
    // found, which skips the constructor; the code after the block runs only in that case, since
    // success returns from inside.
    missingId: {
      id = R.id.calendar_tv;
      SquareTextView calendarTv = ViewBindings.findChildViewById(rootView, id);
      if (calendarTv == null) {
        break missingId;
      }

      id = R.id.iv_bParamIndicator;
      ImageView ivBParamIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivBParamIndicator == null) {
        break missingId;
      }

      id = R.id.iv_bPhotoIndicator;
      ImageView ivBPhotoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivBPhotoIndicator == null) {
        break missingId;
      }

      id = R.id.iv_noteIndicator;
      ImageView ivNoteIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivNoteIndicator == null) {
        break missingId;
      }

      id = R.id.iv_programIndicator;
      ImageView ivProgramIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivProgramIndicator == null) {
        break missingId;
      }

      id = R.id.iv_workoutIndicator1;
      ImageView ivWorkoutIndicator1 = ViewBindings.findChildViewById(rootView, id);
      if (ivWorkoutIndicator1 == null) {
        break missingId;
      }

      id = R.id.iv_workoutIndicator2;
      ImageView ivWorkoutIndicator2 = ViewBindings.findChildViewById(rootView, id);
      if (ivWorkoutIndicator2 == null) {
        break missingId;
      }

      id = R.id.iv_workoutIndicator3;
      ImageView ivWorkoutIndicator3 = ViewBindings.findChildViewById(rootView, id);
      if (ivWorkoutIndicator3 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, even when all eight
      // ids were found beneath it.
      return new ItemCalendarBinding((FrameLayout) rootView, calendarTv, ivBParamIndicator,
          ivBPhotoIndicator, ivNoteIndicator, ivProgramIndicator, ivWorkoutIndicator1,
          ivWorkoutIndicator2, ivWorkoutIndicator3);
    }
    // Example: if iv_noteIndicator is absent, the first three lookups succeed and the fourth
    // breaks out, so the message names iv_noteIndicator in package:type/entry form; later ids are
    // never checked, so only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
