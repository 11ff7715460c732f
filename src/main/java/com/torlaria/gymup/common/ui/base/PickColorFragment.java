/*
 * Dialog of nine fixed color buttons that reports either a chosen color or a clear request to a
 * ColorListener. newInstance stores the current color in the arguments and the listener in a
 * field. onCreateDialog wires each button to report its color and dismiss, puts a check mark on
 * the button whose color equals the current one, and adds Cancel and Clear buttons. The host
 * activity must be a My3Activity, because onCreateDialog casts getActivity to that type.
 */
package com.torlaria.gymup.common.ui.base;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PickColorFragment extends DialogFragment {
    /**
     * Held only in memory. A dialog that the framework rebuilds through the no-argument
     * constructor has this field null, and every click then just dismisses.
     */
    private ColorListener mColorListener;

    public interface ColorListener {
        void onPicked(int color);
        void onCleared();
    }

    private static final String ARGUMENT_CURRENT_COLOR = "currentColor";

    /**
     * The color goes into the arguments Bundle, so the check mark is restored after a rebuild. The
     * listener is not in the Bundle, so it is not restored.
     */
    public static PickColorFragment newInstance(int color, ColorListener colorListener) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_CURRENT_COLOR, color);
        PickColorFragment fragment = new PickColorFragment();
        fragment.setArguments(args);
        fragment.mColorListener = colorListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        My3Activity act = (My3Activity) getActivity();
        Resources r = act.getResources();
        View v = View.inflate(act, R.layout.dialog_choose_color, null);
        AppCompatButton acbRed = v.findViewById(R.id.acb_red),
                acbOrange = v.findViewById(R.id.acb_orange),
                acbYellow = v.findViewById(R.id.acb_yellow),
                acbGreen = v.findViewById(R.id.acb_green),
                acbLightBlue = v.findViewById(R.id.acb_lightBlue),
                acbBlue = v.findViewById(R.id.acb_blue),
                acbViolet = v.findViewById(R.id.acb_violet),
                acbGray = v.findViewById(R.id.acb_gray),
                acbBlack = v.findViewById(R.id.acb_black);

        // All nine color buttons follow this pattern: report the color int read from resources,
        // then dismiss. The listener is called before dismiss.
        acbRed.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_red));
            dismiss();
        });
        acbOrange.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_orange));
            dismiss();
        });
        acbYellow.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_yellow));
            dismiss();
        });
        acbGreen.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_green));
            dismiss();
        });
        acbLightBlue.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_lightBlue));
            dismiss();
        });
        acbBlue.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_blue));
            dismiss();
        });
        acbViolet.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_violet));
            dismiss();
        });
        acbGray.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_gray));
            dismiss();
        });
        acbBlack.setOnClickListener(v1 -> {
            if (mColorListener != null)
                mColorListener.onPicked(r.getColor(R.color.rainbow_black));
            dismiss();
        });

        AppCompatButton checkedBtn = null;
        // Matching uses exact int equality against each resource color, and the first match wins.
        // A color equal to none of the nine leaves every button unmarked.
        int currentColor = getArguments().getInt(ARGUMENT_CURRENT_COLOR, Color.WHITE);
        if (currentColor == r.getColor(R.color.rainbow_red))
            checkedBtn = acbRed;
        else if (currentColor == r.getColor(R.color.rainbow_orange))
            checkedBtn = acbOrange;
        else if (currentColor == r.getColor(R.color.rainbow_yellow))
            checkedBtn = acbYellow;
        else if (currentColor == r.getColor(R.color.rainbow_green))
            checkedBtn = acbGreen;
        else if (currentColor == r.getColor(R.color.rainbow_lightBlue))
            checkedBtn = acbLightBlue;
        else if (currentColor == r.getColor(R.color.rainbow_blue))
            checkedBtn = acbBlue;
        else if (currentColor == r.getColor(R.color.rainbow_violet))
            checkedBtn = acbViolet;
        else if (currentColor == r.getColor(R.color.rainbow_gray))
            checkedBtn = acbGray;
        else if (currentColor == r.getColor(R.color.rainbow_black))
            checkedBtn = acbBlack;
        // At most one button gets the check-mark text; the others keep the text from the layout.
        if (checkedBtn != null)
            checkedBtn.setText("✓");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(act);
        builder.setView(v);
        builder.setTitle(R.string.colorPicker_chooseColor_title);
        // Cancel only dismisses and calls no listener method.
        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
            dismiss();
        });
        // The positive button slot is used for Clear, so onCleared runs here, not onPicked. No OK
        // button is needed because each color button reports its color immediately.
        builder.setPositiveButton(R.string.action_clear, (dialog, which) -> {
            if (mColorListener != null) {
                mColorListener.onCleared();
            }
            dismiss();
        });

        return builder.create();
    }
}
