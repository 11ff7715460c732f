/*
 * Holds typed references to the views of the partial_names layout, so callers can reach the
 * custom-name editor, the edit icon, both name sections, their text views and the divider without
 * repeated lookups. Either inflate overload creates the layout and hands its root to bind. bind
 * resolves each child by id and builds the instance. A missing child raises an exception naming
 * the absent id instead of returning a partly filled binding.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class PartialNamesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etCustomName;

  @NonNull
  public final ImageView ivEditName;

  @NonNull
  public final LinearLayout llCustomNameSection;

  @NonNull
  public final LinearLayout llInnerNameSection;

  @NonNull
  public final TextView tvCustomNameTitle;

  @NonNull
  public final TextView tvInnerName;

  @NonNull
  public final View viNamesDivider;

  private PartialNamesBinding(@NonNull LinearLayout rootView, @NonNull EditText etCustomName,
      @NonNull ImageView ivEditName, @NonNull LinearLayout llCustomNameSection,
      @NonNull LinearLayout llInnerNameSection, @NonNull TextView tvCustomNameTitle,
      @NonNull TextView tvInnerName, @NonNull View viNamesDivider) {
    this.rootView = rootView;
    this.etCustomName = etCustomName;
    this.ivEditName = ivEditName;
    this.llCustomNameSection = llCustomNameSection;
    this.llInnerNameSection = llInnerNameSection;
    this.tvCustomNameTitle = tvCustomNameTitle;
    this.tvInnerName = tvInnerName;
    this.viNamesDivider = viNamesDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartialNamesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartialNamesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and added by hand afterwards, so bind always receives
    // the layout root rather than the parent that an attaching inflate would return.
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.partial_names, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartialNamesBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so when a check breaks out of this labelled block,
    // id still holds the view that was not found and the code after the block can report it.
    missingId: {
      id = R.id.et_customName;
      EditText etCustomName = ViewBindings.findChildViewById(rootView, id);
      if (etCustomName == null) {
        break missingId;
      }

      id = R.id.iv_editName;
      ImageView ivEditName = ViewBindings.findChildViewById(rootView, id);
      if (ivEditName == null) {
        break missingId;
      }

      id = R.id.ll_customNameSection;
      LinearLayout llCustomNameSection = ViewBindings.findChildViewById(rootView, id);
      if (llCustomNameSection == null) {
        break missingId;
      }

      id = R.id.ll_innerNameSection;
      LinearLayout llInnerNameSection = ViewBindings.findChildViewById(rootView, id);
      if (llInnerNameSection == null) {
        break missingId;
      }

      id = R.id.tv_customNameTitle;
      TextView tvCustomNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomNameTitle == null) {
        break missingId;
      }

      id = R.id.tv_innerName;
      TextView tvInnerName = ViewBindings.findChildViewById(rootView, id);
      if (tvInnerName == null) {
        break missingId;
      }

      id = R.id.vi_namesDivider;
      View viNamesDivider = ViewBindings.findChildViewById(rootView, id);
      if (viNamesDivider == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new PartialNamesBinding((LinearLayout) rootView, etCustomName, ivEditName,
          llCustomNameSection, llInnerNameSection, tvCustomNameTitle, tvInnerName, viNamesDivider);
    }
    // Reached only through a break; the resource name of the failing id goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
