/*
 * Holds the sixteen AppCompatButton children of R.layout.dialog_choose_color, each in a public
 * final field, together with the LinearLayout root. The two inflate overloads build the view tree
 * and hand its root to bind. bind resolves every button by ID in a fixed order, then either
 * constructs the holder or throws with the first ID it could not find. The holder only keeps
 * references and sets no listeners or state on the buttons, so any wiring is left to the code that
 * uses it.
 */
package com.torlaria.gymup.appcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlaria.gymup.appcore.R;

public final class DialogChooseColorBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object that was passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton acbBlack;

  @NonNull
  public final AppCompatButton acbBlue;

  @NonNull
  public final AppCompatButton acbBrown;

  @NonNull
  public final AppCompatButton acbCyan;

  @NonNull
  public final AppCompatButton acbDeepPink;

  @NonNull
  public final AppCompatButton acbGray;

  @NonNull
  public final AppCompatButton acbGreen;

  @NonNull
  public final AppCompatButton acbGreenDark;

  @NonNull
  public final AppCompatButton acbKhaki;

  @NonNull
  public final AppCompatButton acbLavender;

  @NonNull
  public final AppCompatButton acbLightBlue;

  @NonNull
  public final AppCompatButton acbOrange;

  @NonNull
  public final AppCompatButton acbPink;

  @NonNull
  public final AppCompatButton acbRed;

  @NonNull
  public final AppCompatButton acbViolet;

  @NonNull
  public final AppCompatButton acbYellow;

  /**
   * Private, so instances come only from bind, and only after every button has been found. All
   * sixteen parameters share one type, so the argument order in bind's call must match this list
   * exactly; a swapped pair would still compile but would put the wrong button in a field.
   */
  private DialogChooseColorBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton acbBlack, @NonNull AppCompatButton acbBlue,
      @NonNull AppCompatButton acbBrown, @NonNull AppCompatButton acbCyan,
      @NonNull AppCompatButton acbDeepPink, @NonNull AppCompatButton acbGray,
      @NonNull AppCompatButton acbGreen, @NonNull AppCompatButton acbGreenDark,
      @NonNull AppCompatButton acbKhaki, @NonNull AppCompatButton acbLavender,
      @NonNull AppCompatButton acbLightBlue, @NonNull AppCompatButton acbOrange,
      @NonNull AppCompatButton acbPink, @NonNull AppCompatButton acbRed,
      @NonNull AppCompatButton acbViolet, @NonNull AppCompatButton acbYellow) {
    this.rootView = rootView;
    this.acbBlack = acbBlack;
    this.acbBlue = acbBlue;
    this.acbBrown = acbBrown;
    this.acbCyan = acbCyan;
    this.acbDeepPink = acbDeepPink;
    this.acbGray = acbGray;
    this.acbGreen = acbGreen;
    this.acbGreenDark = acbGreenDark;
    this.acbKhaki = acbKhaki;
    this.acbLavender = acbLavender;
    this.acbLightBlue = acbLightBlue;
    this.acbOrange = acbOrange;
    this.acbPink = acbPink;
    this.acbRed = acbRed;
    this.acbViolet = acbViolet;
    this.acbYellow = acbYellow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChooseColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not resolved against any
    // container, and the caller has to add the returned root to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChooseColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind needs. With
    // true, the parent would come back instead and the lookups would run against it.
    View root = inflater.inflate(R.layout.dialog_choose_color, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChooseColorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any lookup that returns null breaks out of this block, skipping the constructor, and the
    // shared id variable keeps the ID that failed.
    missingId: {
      // Lookups run in field order, so when several buttons are absent the error names the
      // earliest one, e.g. acb_black before any later ID.
      id = R.id.acb_black;
      AppCompatButton acbBlack = ViewBindings.findChildViewById(rootView, id);
      if (acbBlack == null) {
        break missingId;
      }

      id = R.id.acb_blue;
      AppCompatButton acbBlue = ViewBindings.findChildViewById(rootView, id);
      if (acbBlue == null) {
        break missingId;
      }

      id = R.id.acb_brown;
      AppCompatButton acbBrown = ViewBindings.findChildViewById(rootView, id);
      if (acbBrown == null) {
        break missingId;
      }

      id = R.id.acb_cyan;
      AppCompatButton acbCyan = ViewBindings.findChildViewById(rootView, id);
      if (acbCyan == null) {
        break missingId;
      }

      id = R.id.acb_deepPink;
      AppCompatButton acbDeepPink = ViewBindings.findChildViewById(rootView, id);
      if (acbDeepPink == null) {
        break missingId;
      }

      id = R.id.acb_gray;
      AppCompatButton acbGray = ViewBindings.findChildViewById(rootView, id);
      if (acbGray == null) {
        break missingId;
      }

      id = R.id.acb_green;
      AppCompatButton acbGreen = ViewBindings.findChildViewById(rootView, id);
      if (acbGreen == null) {
        break missingId;
      }

      id = R.id.acb_greenDark;
      AppCompatButton acbGreenDark = ViewBindings.findChildViewById(rootView, id);
      if (acbGreenDark == null) {
        break missingId;
      }

      id = R.id.acb_khaki;
      AppCompatButton acbKhaki = ViewBindings.findChildViewById(rootView, id);
      if (acbKhaki == null) {
        break missingId;
      }

      id = R.id.acb_lavender;
      AppCompatButton acbLavender = ViewBindings.findChildViewById(rootView, id);
      if (acbLavender == null) {
        break missingId;
      }

      id = R.id.acb_lightBlue;
      AppCompatButton acbLightBlue = ViewBindings.findChildViewById(rootView, id);
      if (acbLightBlue == null) {
        break missingId;
      }

      id = R.id.acb_orange;
      AppCompatButton acbOrange = ViewBindings.findChildViewById(rootView, id);
      if (acbOrange == null) {
        break missingId;
      }

      id = R.id.acb_pink;
      AppCompatButton acbPink = ViewBindings.findChildViewById(rootView, id);
      if (acbPink == null) {
        break missingId;
      }

      id = R.id.acb_red;
      AppCompatButton acbRed = ViewBindings.findChildViewById(rootView, id);
      if (acbRed == null) {
        break missingId;
      }

      id = R.id.acb_violet;
      AppCompatButton acbViolet = ViewBindings.findChildViewById(rootView, id);
      if (acbViolet == null) {
        break missingId;
      }

      id = R.id.acb_yellow;
      AppCompatButton acbYellow = ViewBindings.findChildViewById(rootView, id);
      if (acbYellow == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type fails
      // here with ClassCastException rather than the missing-view error.
      return new DialogChooseColorBinding((LinearLayout) rootView, acbBlack, acbBlue, acbBrown,
          acbCyan, acbDeepPink, acbGray, acbGreen, acbGreenDark, acbKhaki, acbLavender,
          acbLightBlue, acbOrange, acbPink, acbRed, acbViolet, acbYellow);
    }
    // Converts the numeric ID left by the break into its resource name for the message. For
    // example, if acb_red is absent while the thirteen lookups before it succeed, id still equals
    // R.id.acb_red, and that resource's full name is appended to the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
