/*
 * Holds typed references to the views of the item_record_new layout: a FrameLayout root with one
 * share button and four text views. Both inflate overloads end in bind, which looks up each child
 * by id in a fixed order. It builds an instance only once all five are found, so a caller gets
 * either a fully filled binding or a NullPointerException naming the first absent view, never a
 * partial one.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

@SuppressWarnings("all")
public final class ItemRecordNewBinding implements ViewBinding {
  /**
   * Read only through getRoot, which narrows the ViewBinding return type to FrameLayout so callers
   * need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final TextView tvNewRecordValue;

  @NonNull
  public final TextView tvOldRecordInfo;

  @NonNull
  public final TextView tvRecordExercise;

  @NonNull
  public final TextView tvRecordName;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling here.
   */
  private ItemRecordNewBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnShare,
      @NonNull TextView tvNewRecordValue, @NonNull TextView tvOldRecordInfo,
      @NonNull TextView tvRecordExercise, @NonNull TextView tvRecordName) {
    this.rootView = rootView;
    this.btnShare = btnShare;
    this.tvNewRecordValue = tvNewRecordValue;
    this.tvOldRecordInfo = tvOldRecordInfo;
    this.tvRecordExercise = tvRecordExercise;
    this.tvRecordName = tvRecordName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater ignores the root's layout_ attributes, and the returned root
    // stays detached until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // while still returning the layout's own root, which bind needs; attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.item_record_new, parent, false);
    // A true attachToParent needs a non-null parent, since addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Each step stores its id before searching, so a break leaves id on the first view not found:
    // if btn_share is found but tv_newRecordValue is not, the message names tv_newRecordValue and
    // the later three are never searched.
    missingId: {
      id = R.id.btn_share;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.tv_newRecordValue;
      TextView tvNewRecordValue = ViewBindings.findChildViewById(rootView, id);
      if (tvNewRecordValue == null) {
        break missingId;
      }

      id = R.id.tv_oldRecordInfo;
      TextView tvOldRecordInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOldRecordInfo == null) {
        break missingId;
      }

      id = R.id.tv_recordExercise;
      TextView tvRecordExercise = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordExercise == null) {
        break missingId;
      }

      id = R.id.tv_recordName;
      TextView tvRecordName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordName == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ItemRecordNewBinding((FrameLayout) rootView, btnShare, tvNewRecordValue,
          tvOldRecordInfo, tvRecordExercise, tvRecordName);
    }
    // Turns the numeric id left by the break into its resource name so the message says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
