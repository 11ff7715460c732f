/*
 * Gives typed access to the views of the fragment_users layout under a FrameLayout root: two
 * MaterialButtons, a ConstraintLayout section, a RecyclerView, two TextViews and an included hint
 * layout with its own PartialNoItemsHintBinding. Both inflate methods build the tree and hand it
 * to bind. bind checks each required child by id in turn and either returns a complete binding or
 * throws a NullPointerException naming the missing id. The root is also exposed as nsvRoot.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;
import com.google.android.material.button.MaterialButton;

@SuppressWarnings("unused")
public final class FragmentUsersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final MaterialButton btnDisable;

  @NonNull
  public final ConstraintLayout clSuggestionSection;

  /**
   * A nested binding for the included hint layout; its children are resolved by
   * PartialNoItemsHintBinding.bind.
   */
  @NonNull
  public final PartialNoItemsHintBinding inHint;

  /**
   * The same object as rootView, not looked up by id.
   */
  @NonNull
  public final FrameLayout nsvRoot;

  /**
   * bind only checks that this view exists; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvTitle;

  private FragmentUsersBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnBuy,
      @NonNull MaterialButton btnDisable, @NonNull ConstraintLayout clSuggestionSection,
      @NonNull PartialNoItemsHintBinding inHint, @NonNull FrameLayout nsvRoot,
      @NonNull RecyclerView rvItems, @NonNull TextView tvMsg, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.btnDisable = btnDisable;
    this.clSuggestionSection = clSuggestionSection;
    this.inHint = inHint;
    this.nsvRoot = nsvRoot;
    this.rvItems = rvItems;
    this.tvMsg = tvMsg;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attaching is done by hand below. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUsersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_buy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btn_disable;
      MaterialButton btnDisable = ViewBindings.findChildViewById(rootView, id);
      if (btnDisable == null) {
        break missingId;
      }

      id = R.id.cl_suggestionSection;
      ConstraintLayout clSuggestionSection = ViewBindings.findChildViewById(rootView, id);
      if (clSuggestionSection == null) {
        break missingId;
      }

      // Found first as a plain View and only then wrapped, so the missing-id check runs before
      // PartialNoItemsHintBinding.bind receives it.
      id = R.id.in_hint;
      View inHint = ViewBindings.findChildViewById(rootView, id);
      if (inHint == null) {
        break missingId;
      }
      PartialNoItemsHintBinding binding_inHint = PartialNoItemsHintBinding.bind(inHint);

      // This cast comes after four lookups. With a root that is not a FrameLayout, a view missing
      // among those four is reported first; otherwise the cast fails here with ClassCastException
      // before rv_items is checked.
      FrameLayout nsvRoot = (FrameLayout) rootView;

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentUsersBinding((FrameLayout) rootView, btnBuy, btnDisable,
          clSuggestionSection, binding_inHint, nsvRoot, rvItems, tvMsg, tvTitle);
    }
    // For example "com.torlaria.gymup:id/btn_buy" when btn_buy is absent. It is the first lookup,
    // so it is reported even if other views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
