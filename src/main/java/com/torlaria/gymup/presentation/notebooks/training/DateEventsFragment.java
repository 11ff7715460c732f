/*
 * Shows a dialog of nine fixed color swatches for picking or clearing a color, and reports the
 * result through ColorListener. newInstance puts the current color in the fragment arguments and
 * the listener in a field. onCreateDialog reads the color back, wires each swatch to report its
 * resource color and close the dialog, and marks the swatch equal to the current color. It also
 * adds cancel and clear buttons, and every way out of the dialog ends in dismiss().
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DateEventsFragment extends DialogFragment {
    /**
     * Argument key for the color given to newInstance; onCreateDialog reads it back and gets -1
     * when it is absent.
     */
    private static final String ARGUMENT_CURRENT_COLOR = "currentColor";

    /**
     * Result callback: onPicked receives the resolved color int of the tapped swatch, and
     * onCleared fires from the clear button. Cancel calls neither.
     */
    public interface ColorListener {
        void onPicked(int pickedColor);

        void onCleared();
    }

    /**
     * The listener lives only in this field, not in the arguments, so a fragment the system
     * recreates from its arguments has it null. Every handler checks for null before calling it.
     */
    private ColorListener mColorListener;


    public static DateEventsFragment newInstance(int currentColor, ColorListener colorListener) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_CURRENT_COLOR, currentColor);
        DateEventsFragment fragment = new DateEventsFragment();
        fragment.setArguments(args);
        fragment.mColorListener = colorListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the host is a My3Activity; any other host makes the cast throw
        // ClassCastException. The activity supplies both the resources used to resolve swatch
        // colors and the dialog's context.
        final My3Activity activity = (My3Activity) getActivity();
        final Resources res = activity.getResources();
        int currentColor = getArguments().getInt(ARGUMENT_CURRENT_COLOR, -1);

        View dialogView = View.inflate(activity, R.layout.dialog_choose_color, null);
        final AppCompatButton acb_red = dialogView.findViewById(R.id.acb_red);
        final AppCompatButton acb_orange = dialogView.findViewById(R.id.acb_orange);
        final AppCompatButton acb_yellow = dialogView.findViewById(R.id.acb_yellow);
        final AppCompatButton acb_green = dialogView.findViewById(R.id.acb_green);
        final AppCompatButton acb_lightBlue = dialogView.findViewById(R.id.acb_lightBlue);
        final AppCompatButton acb_blue = dialogView.findViewById(R.id.acb_blue);
        final AppCompatButton acb_violet = dialogView.findViewById(R.id.acb_violet);
        final AppCompatButton acb_gray = dialogView.findViewById(R.id.acb_gray);
        final AppCompatButton acb_black = dialogView.findViewById(R.id.acb_black);

        // Each swatch reports the color int resolved from its color resource when it is clicked,
        // not the button's drawn background, and then closes the dialog.
        acb_red.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_red));
            }
            dismiss();
        });
        acb_orange.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_orange));
            }
            dismiss();
        });
        acb_yellow.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_yellow));
            }
            dismiss();
        });
        acb_green.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_green));
            }
            dismiss();
        });
        acb_lightBlue.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_lightBlue));
            }
            dismiss();
        });
        acb_blue.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_blue));
            }
            dismiss();
        });
        acb_violet.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_violet));
            }
            dismiss();
        });
        acb_gray.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_gray));
            }
            dismiss();
        });
        acb_black.setOnClickListener(v -> {
            if (mColorListener != null) {
                mColorListener.onPicked(res.getColor(R.color.rainbow_black));
            }
            dismiss();
        });

        // Compares the passed color with each swatch's resource color in the order listed, and the
        // first equal one wins. A color that matches none of the nine leaves every swatch
        // unmarked.
        AppCompatButton acb_selected = null;
        if (currentColor == res.getColor(R.color.rainbow_red)) {
            acb_selected = acb_red;
        } else if (currentColor == res.getColor(R.color.rainbow_orange)) {
            acb_selected = acb_orange;
        } else if (currentColor == res.getColor(R.color.rainbow_yellow)) {
            acb_selected = acb_yellow;
        } else if (currentColor == res.getColor(R.color.rainbow_green)) {
            acb_selected = acb_green;
        } else if (currentColor == res.getColor(R.color.rainbow_lightBlue)) {
            acb_selected = acb_lightBlue;
        } else if (currentColor == res.getColor(R.color.rainbow_blue)) {
            acb_selected = acb_blue;
        } else if (currentColor == res.getColor(R.color.rainbow_violet)) {
            acb_selected = acb_violet;
        } else if (currentColor == res.getColor(R.color.rainbow_gray)) {
            acb_selected = acb_gray;
        } else if (currentColor == res.getColor(R.color.rainbow_black)) {
            acb_selected = acb_black;
        }
        if (acb_selected != null) {
            // The match is shown by replacing that button's text with a single glyph; the other
            // buttons keep the text from the layout.
            acb_selected.setText("\u2713");
        }

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activity);
        materialAlertDialogBuilder.setView(dialogView);
        materialAlertDialogBuilder.setTitle(R.string.colorPicker_chooseColor_title);
        // Cancel only dismisses, so the listener hears nothing and the caller keeps its current
        // color.
        materialAlertDialogBuilder.setNegativeButton(
                R.string.action_cancel,
                (paramDialog, paramInt) -> dismiss());
        // The positive slot carries the clear action, which tells the listener to remove the color
        // rather than choose one.
        materialAlertDialogBuilder.setPositiveButton(R.string.action_clear, (dialog, which) -> {
            if (mColorListener != null) {
                mColorListener.onCleared();
            }
            dismiss();
        });
        return materialAlertDialogBuilder.create();
    }
}
