/*
 * Binds the layout_timer_element layout, giving typed access to a Chronometer, two image buttons
 * and a text view under a ConstraintLayout root. inflate creates the view tree and passes its root
 * to bind. bind resolves the four children by id, in field order, and builds the binding only when
 * all four are found. A missing child ends in a NullPointerException naming its resource.
 */
package com.torlaria.gymup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.R;

public final class LayoutTimerElementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the platform Chronometer widget; the binding only stores it and neither starts nor
   * stops it.
   */
  @NonNull
  public final Chronometer chSpentTime;

  @NonNull
  public final ImageButton ibDecrease;

  @NonNull
  public final ImageButton ibIncrease;

  @NonNull
  public final TextView tvLeftTime;

  private LayoutTimerElementBinding(@NonNull ConstraintLayout rootView,
      @NonNull Chronometer chSpentTime, @NonNull ImageButton ibDecrease,
      @NonNull ImageButton ibIncrease, @NonNull TextView tvLeftTime) {
    this.rootView = rootView;
    this.chSpentTime = chSpentTime;
    this.ibDecrease = ibDecrease;
    this.ibIncrease = ibIncrease;
    this.tvLeftTime = tvLeftTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTimerElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTimerElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_timer_element, parent, false);
    // When attachToParent is true, addView appends the inflated root as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTimerElementBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name is reported.
    int id;
    missingId: {
      // Worked case: if ch_spentTime is present and ib_decrease is not, the block is left at the
      // second check, and ib_increase and tv_leftTime are never looked up.
      id = R.id.ch_spentTime;
      Chronometer chSpentTime = ViewBindings.findChildViewById(rootView, id);
      if (chSpentTime == null) {
        break missingId;
      }

      id = R.id.ib_decrease;
      ImageButton ibDecrease = ViewBindings.findChildViewById(rootView, id);
      if (ibDecrease == null) {
        break missingId;
      }

      id = R.id.ib_increase;
      ImageButton ibIncrease = ViewBindings.findChildViewById(rootView, id);
      if (ibIncrease == null) {
        break missingId;
      }

      id = R.id.tv_leftTime;
      TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTime == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups succeed.
      return new LayoutTimerElementBinding((ConstraintLayout) rootView, chSpentTime, ibDecrease,
          ibIncrease, tvLeftTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
