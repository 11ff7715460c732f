/*
 * Turns an EditText and two image buttons into a stepper for integers no lower than a minimum. A
 * tap steps the value by one. A long press starts a runnable that keeps stepping every 50 ms until
 * the touch listener sees the finger lift or the gesture cancel. Each step clamps to the minimum,
 * writes the text and notifies the change listener, which also hears every text edit through a
 * text watcher.
 */
package com.torlaria.gymup.common.ui.base.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Integer input field with decrease and increase buttons (long press repeats).
 */

public class EditTextWithButtons {

    private final EditText mEtValue;
    private final ImageButton mIbDecrease;
    private final ImageButton mIbIncrease;
    private OnChangeListener mOnChangeListener;

    /**
     * Set by a long press and cleared on release or cancel; the repeat runnable keeps going only
     * while one of these flags is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Lower bound for stepping and the value returned for empty or unparsable text; typed or set
     * values are not clamped to it.
     */
    private int mMinValue = 0;

    public interface OnChangeListener {
        void onChange(int newValue);
    }

    public EditTextWithButtons(ImageButton ibDecrease, EditText etValue, ImageButton ibIncrease) {
        mEtValue = etValue;
        mIbDecrease = ibDecrease;
        mIbIncrease = ibIncrease;

        setListeners();
    }

    public void setMinValue(int value) {
        mMinValue = value;
        mEtValue.setHint(String.valueOf(mMinValue));
    }

    public void setValue(int value) {
        // No clamping happens here: setValue(-5) with a minimum of 0 shows -5, and getValue then
        // returns -5.
        mEtValue.setText(String.valueOf(value));
    }

    /**
     * An empty field, or text that is not a valid int, reads as the minimum.
     */
    public int getValue() {
        int result;
        if (mEtValue.getText().toString().equals("")) {
            result = mMinValue;
        } else {
            try {
                // Text such as "-", or a number beyond the int range, fails to parse and falls
                // back to the minimum.
                result = Integer.parseInt(mEtValue.getText().toString());
            } catch (NumberFormatException e) {
                result = mMinValue;
            }
        }
        return result;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    private void setListeners() {

        // Built with the calling thread's looper, so construction must run on a thread that has
        // one, normally the UI thread.
        Handler repeatUpdateHandler = new Handler();
        final Runnable repeatUpdater = new Runnable() {
            @Override
            public void run() {
                if (mAutoIncrement) {
                    incDec(true);
                } else if (mAutoDecrement) {
                    incDec(false);
                } else {
                    // Returning without reposting ends the repeat loop once both flags are
                    // cleared.
                    return;
                }
                repeatUpdateHandler.postDelayed(this, 50);
            }
        };

        View.OnTouchListener listener = (view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mAutoIncrement = false;
                mAutoDecrement = false;
            }
            // Returning false leaves the event unconsumed, so the click and long-click listeners
            // still run.
            return false;
        };

        mIbDecrease.setOnClickListener(view -> incDec(false));
        mIbDecrease.setOnLongClickListener(view -> {
            mAutoDecrement = true;
            repeatUpdateHandler.post(repeatUpdater);
            return false;
        });
        mIbDecrease.setOnTouchListener(listener);

        mIbIncrease.setOnClickListener(view -> incDec(true));
        mIbIncrease.setOnLongClickListener(view -> {
            mAutoIncrement = true;
            repeatUpdateHandler.post(repeatUpdater);
            return false;
        });
        mIbIncrease.setOnTouchListener(listener);

        mEtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mOnChangeListener != null) {
                    // Reports user typing and also every setValue call.
                    mOnChangeListener.onChange(getValue());
                }
            }
        });
    }

    /**
     * @param isIncrease increase or decrease current value
     */
    private void incDec(boolean isIncrease) {
        int result = getValue();
        if (isIncrease)
            result++;
        else
            result--;
        // For example, with a minimum of 0 and text 0, a decrease gives -1, which is raised back
        // to 0.
        if (result < mMinValue)
            result = mMinValue;
        // setText triggers the text watcher, so the listener is called once from there and again
        // just below for the same step.
        mEtValue.setText(String.valueOf(result));

        if (mOnChangeListener != null) {
            mOnChangeListener.onChange(result);
        }
    }
}
