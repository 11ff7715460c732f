/*
 * Shows a dialog of nine color buttons and reports the choice through ColorListener. newInstance
 * stores the current color in the arguments bundle and the listener in a field. onCreateDialog
 * reads that color back, marks the matching button with a check mark and wires each button to
 * report its own color. A color button reports onPicked and closes the dialog, the positive button
 * reports onCleared, and the negative button only closes it. Every callback checks the listener
 * for null, so a dialog without one still closes normally.
 */
package com.torlaria.gymup.training.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DateEventsFragment extends DialogFragment {
    private static final String ARGUMENT_CURRENT_COLOR = "currentColor";
    /**
     * Set only by newInstance and never placed in the arguments bundle; every use is guarded by a
     * null check.
     */
    private ColorListener mColorListener;

    public interface ColorListener {
        /**
         * Receives the resolved color int of the tapped button, not its resource id.
         */
        void onPicked(@ColorInt int color);

        /**
         * The event for removal
         */
        void onCleared();
    }

    /**
     * @param currentColor current selected color
     * @param listener     callback
     * @return new instance of the dialog
     */
    public static DateEventsFragment newInstance(int currentColor, ColorListener listener) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_CURRENT_COLOR, currentColor);
        DateEventsFragment fragment = new DateEventsFragment();
        fragment.setArguments(args);
        fragment.mColorListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The host is cast to My3Activity, so it must be of that type; only its resources and
        // context are used.
        My3Activity a = (My3Activity) getActivity();
        Resources res = a.getResources();

        // -1 is the fallback when the argument is absent; it has an effect only if it equals one
        // of the nine colors below.
        int currentColor = getArguments().getInt(ARGUMENT_CURRENT_COLOR, -1);

        // Inflated with no parent because the builder attaches it as the dialog's content view.
        @SuppressLint("InflateParams") final View view = View.inflate(a, R.layout.dialog_choose_color, null);

        final AppCompatButton acbRed = view.findViewById(R.id.acb_red);
        final AppCompatButton acbOrange = view.findViewById(R.id.acb_orange);
        final AppCompatButton acbYellow = view.findViewById(R.id.acb_yellow);
        final AppCompatButton acbGreen = view.findViewById(R.id.acb_green);
        final AppCompatButton acbLightBlue = view.findViewById(R.id.acb_lightBlue);
        final AppCompatButton acbBlue = view.findViewById(R.id.acb_blue);
        final AppCompatButton acbViolet = view.findViewById(R.id.acb_violet);
        final AppCompatButton acbGray = view.findViewById(R.id.acb_gray);
        final AppCompatButton acbBlack = view.findViewById(R.id.acb_black);
        // Each button resolves its color from resources when clicked, reports it, then closes the
        // dialog; all nine handlers follow this pattern.
        acbRed.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_red));
            dismiss();
        });
        acbOrange.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_orange));
            dismiss();
        });
        acbYellow.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_yellow));
            dismiss();
        });
        acbGreen.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_green));
            dismiss();
        });
        acbLightBlue.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_lightBlue));
            dismiss();
        });
        acbBlue.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_blue));
            dismiss();
        });
        acbViolet.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_violet));
            dismiss();
        });
        acbGray.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_gray));
            dismiss();
        });
        acbBlack.setOnClickListener(v -> {
            if (mColorListener != null)
                mColorListener.onPicked(res.getColor(R.color.rainbow_black));
            dismiss();
        });

        // Compares the stored int with each resolved color in turn; for example, a current color
        // equal to rainbow_green marks acbGreen, while a color outside the nine leaves every
        // button unmarked.
        AppCompatButton btnNeedToCheck = null;
        if (currentColor == res.getColor(R.color.rainbow_red))
            btnNeedToCheck = acbRed;
        else if (currentColor == res.getColor(R.color.rainbow_orange))
            btnNeedToCheck = acbOrange;
        else if (currentColor == res.getColor(R.color.rainbow_yellow))
            btnNeedToCheck = acbYellow;
        else if (currentColor == res.getColor(R.color.rainbow_green))
            btnNeedToCheck = acbGreen;
        else if (currentColor == res.getColor(R.color.rainbow_lightBlue))
            btnNeedToCheck = acbLightBlue;
        else if (currentColor == res.getColor(R.color.rainbow_blue))
            btnNeedToCheck = acbBlue;
        else if (currentColor == res.getColor(R.color.rainbow_violet))
            btnNeedToCheck = acbViolet;
        else if (currentColor == res.getColor(R.color.rainbow_gray))
            btnNeedToCheck = acbGray;
        else if (currentColor == res.getColor(R.color.rainbow_black))
            btnNeedToCheck = acbBlack;

        // The mark is set as the button's text, and at most one button gets it.
        if (btnNeedToCheck != null)
            btnNeedToCheck.setText("✓");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(a);
        builder.setView(view);
        builder.setTitle(R.string.colorPicker_chooseColor_title);
        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> dismiss());
        // The positive action clears the color; picking happens through the color buttons
        // themselves, so the dialog has no confirm action.
        builder.setPositiveButton(R.string.action_clear, (dialog, which) -> {
            if (mColorListener != null)
                mColorListener.onCleared();
            dismiss();
        });
        return builder.create();
    }
}
