/*
 * Bottom sheet with one text field and an add icon, used to enter or edit a single comment for a
 * host My2Activity. The caller creates it with newInstance and sets the listener, hint and
 * multiline flag before the sheet is shown, because onCreateView reads them. The field opens with
 * the draft if one is given, otherwise with the saved comment. The add icon stays hidden while the
 * text equals the saved comment. Add reports the text through onAddClicked and dismisses, while a
 * cancel reports the current text through onCancel, and the host window's soft input mode shows
 * the keyboard on open and hides it on close.
 */
package com.torlaria.gymup.common.ui.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class Enter1ValueBottomFragment extends BottomSheetDialogFragment {
    private final My2Activity mAct;
    private EditText mEtValue;
    private BottomSheetListener mListener;
    private final String mSavedComment;
    private final String mEditedComment;
    private String mHint;
    private boolean mMultiline;


    public interface BottomSheetListener {
        void onAddClicked(String comment);

        void onCancel(String comment);
    }

    public static Enter1ValueBottomFragment newInstance(My2Activity act, String savedComment, String editedComment) {
        return new Enter1ValueBottomFragment(act, savedComment, editedComment);
    }

    /**
     * The framework rebuilds the sheet through this constructor, without the activity, comments
     * and listener, so a rebuilt sheet closes itself in onCreate.
     */
    public Enter1ValueBottomFragment() {
        this(null, null, null);
    }

    /**
     * savedComment is what the add icon compares against. editedComment, when non-null, takes
     * precedence as the initial text.
     */
    private Enter1ValueBottomFragment(My2Activity act, String savedComment, String editedComment) {
        mAct = act;
        mSavedComment = savedComment;
        mEditedComment = editedComment;
    }

    public void setListener(BottomSheetListener listener){
        mListener = listener;
    }

    public void setHint(String hint){
        mHint = hint;
    }

    public void setMultiline(boolean multiLine){
        mMultiline = multiLine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt after a rotation or a process restore has none of its fields back.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_1value_bottom, container, false);

        mEtValue = v.findViewById(R.id.et_value);
        ImageView ivAdd = v.findViewById(R.id.ib_add);

        if (mHint != null)
            mEtValue.setHint(mHint);

        // mMultiline defaults to false, so unless setMultiline(true) was called the field is a
        // single line and the keyboard shows a Done action.
        if (!mMultiline) {
            mEtValue.setSingleLine(true);
            mEtValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        mEtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null saved comment counts as empty, so an empty field also hides the add icon.
                String savedComment = mSavedComment == null ? "" : mSavedComment;
                if (s.toString().equals(savedComment))
                    ivAdd.setVisibility(View.INVISIBLE);
                else
                    ivAdd.setVisibility(View.VISIBLE);
            }
        });

        // The listener is called before dismiss, so it receives the text while the field still
        // exists. This path does not call onCancel.
        ivAdd.setOnClickListener(v1 -> {
            if (mListener != null)
                mListener.onAddClicked(mEtValue.getText().toString());
            dismiss();
        });

        ivAdd.setColorFilter(mAct.primaryColor);
        // setText fires afterTextChanged, which sets the icon's first visibility. With no draft,
        // the text equals the saved comment and the icon starts hidden. A draft that differs shows
        // the icon at once.
        mEtValue.setText(mEditedComment == null ? mSavedComment : mEditedComment);
        mEtValue.requestFocus();

        // поднимаем клавиатуру
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return v;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The dismissal that follows a cancel runs onDismiss, which hides the keyboard again. The
        // listener receives whatever text is in the field, not the saved comment.
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (mListener != null)
            mListener.onCancel(mEtValue.getText().toString());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // прячем клавиатуру
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
