/*
 * Binds the item_smart_preview layout: a LinearLayout root with a FrameLayout section, a
 * RecyclerView and two text views. Inflating goes through bind, which searches for the four
 * children in a fixed order. The binding is created only if all of them exist; the first missing
 * one ends the search and is reported by name in a NullPointerException. bind only locates the
 * RecyclerView and sets no adapter or layout manager on it.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

@SuppressWarnings("all")
public final class ItemSmartPreviewBinding implements ViewBinding {
  /**
   * Exposed through getRoot with its concrete LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flMoreSection;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvNoItems;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind is the only path here, and it has already rejected null views.
   */
  private ItemSmartPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flMoreSection, @NonNull RecyclerView rvItems,
      @NonNull TextView tvNoItems, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.flMoreSection = flMoreSection;
    this.rvItems = rvItems;
    this.tvNoItems = tvNoItems;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmartPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is neither given parent layout params nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmartPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching gives correct layout params while returning the
    // layout root itself for bind.
    View root = inflater.inflate(R.layout.item_smart_preview, parent, false);
    // Needs a non-null parent when true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmartPreviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // The id is set before each search, so breaking out keeps the id of the view not found; for
    // example, a layout lacking rv_items reports rv_items even if tv_noItems and tv_title are
    // absent too.
    missingId: {
      id = R.id.fl_moreSection;
      FrameLayout flMoreSection = ViewBindings.findChildViewById(rootView, id);
      if (flMoreSection == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_noItems;
      TextView tvNoItems = ViewBindings.findChildViewById(rootView, id);
      if (tvNoItems == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached with all four children present; a rootView that is not a LinearLayout throws
      // ClassCastException here.
      return new ItemSmartPreviewBinding((LinearLayout) rootView, flMoreSection, rvItems, tvNoItems,
          tvTitle);
    }
    // Converts the id kept by the break into a resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
