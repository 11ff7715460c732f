/*
 * Turns an EditText and two ImageButtons into an integer stepper with a lower bound. A tap changes
 * the value by one, while a long press starts a Runnable that steps every 50 ms until the finger
 * lifts or the touch is cancelled. Edits made by typing, by the buttons or by setValue all reach
 * the OnChangeListener through the text watcher.
 */
package com.torlaria.gymup.presentation.base.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Custom editText View with two imageButtons (+ and -)
 */
public class EditTextWithButtons {
	private final ImageButton mIbDecrease;
	private final ImageButton mIbIncrease;
	private final EditText mEtValue;

	private OnChangeListener mOnChangeListener;
	private boolean mAutoIncrement = false;
	private boolean mAutoDecrement = false;
	/**
	 * The minimum is applied only when stepping with the buttons; typed text below it is left as
	 * is, and empty or non-numeric text reads as this value.
	 */
	private int mMinValue = 0;


	public EditTextWithButtons(ImageButton ibDecrease, EditText etValue, ImageButton ibIncrease) {
		mEtValue = etValue;
		mIbDecrease = ibDecrease;
		mIbIncrease = ibIncrease;

		setListeners();
	}

	/**
	 * Set minimum value for edittext, that means value couldn't be less than this
	 */
	public void setMinValue(int minValue) {
		mMinValue = minValue;
		// The hint shows the minimum, which matches what getValue returns for an empty field.
		mEtValue.setHint(String.valueOf(minValue));
	}

	/**
	 * Set new text and value in edittext
	 *
	 * @param value new value
	 */
	public void setValue(int value) {
		mEtValue.setText(String.valueOf(value));
	}

	/**
	 * Get fixed edittext value
	 *
	 * @return int
	 */
	public int getValue() {
		// Empty text, or text that does not parse as an int, counts as the minimum.
		if (mEtValue.getText().toString().equals("")) {
			return mMinValue;
		} else {
			try {
				return Integer.parseInt(mEtValue.getText().toString());
			} catch (NumberFormatException e) {
				return mMinValue;
			}
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		mOnChangeListener = onChangeListener;
	}

	private void setListeners() {
		// The no-argument Handler binds to the Looper of the constructing thread, so the
		// constructor must run on a thread that has one, normally the UI thread.
		final Handler repeatUpdateHandler = new Handler();
		final Runnable repeatUpdateRunnable = new Runnable() {
			public void run() {
				if (mAutoIncrement) {
					incDec(true);
				} else if (mAutoDecrement) {
					incDec(false);
				} else {
					// With both flags cleared, the runnable returns without reposting itself,
					// which ends the repeat loop.
					return;
				}
				repeatUpdateHandler.postDelayed(this, 50);
			}
		};

		View.OnTouchListener onTouchListener = (v, event) -> {
			// Returning false leaves the event unconsumed, so the buttons' click and long-click
			// detection still runs.
			if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				mAutoDecrement = false;
				mAutoIncrement = false;
			}
			return false;
		};

		mIbDecrease.setOnClickListener(v -> incDec(false));
		mIbDecrease.setOnLongClickListener(v -> {
			mAutoDecrement = true;
			repeatUpdateHandler.post(repeatUpdateRunnable);
			// Returning false leaves the long press unconsumed, so the framework's click handling
			// can also run on release and add one more step.
			return false;
		});
		mIbDecrease.setOnTouchListener(onTouchListener);

		mIbIncrease.setOnClickListener(v -> incDec(true));
		mIbIncrease.setOnLongClickListener(v -> {
			mAutoIncrement = true;
			repeatUpdateHandler.post(repeatUpdateRunnable);
			return false;
		});
		mIbIncrease.setOnTouchListener(onTouchListener);

		mEtValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mOnChangeListener != null) {
					mOnChangeListener.onChange(getValue());
				}
			}
		});
	}

	private void incDec(boolean inc) {
		int oldValue = getValue();
		// Example: with minimum 0 and an empty field, a decrement gives -1, which is raised to 0;
		// with text "abc" and minimum 5, an increment gives 6.
		int newValue = oldValue + (inc ? 1 : -1);

		if (newValue < mMinValue) {
			newValue = mMinValue;
		}

		mEtValue.setText(String.valueOf(newValue));
		if (mOnChangeListener != null) {
			mOnChangeListener.onChange(newValue);
		}
	}

	public interface OnChangeListener {
		void onChange(int value);
	}
}
