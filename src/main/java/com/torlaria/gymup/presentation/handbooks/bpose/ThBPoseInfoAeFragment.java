/*
 * Edits the name of a ThBPose or creates a new one, using one EditText and a main action button.
 * onCreateView loads the entity when the id argument is not -1. Otherwise it builds a fresh entity
 * flagged isAddedByUser, and the same -1 test picks the button label and the add or save path in
 * setListeners. The options menu offers history and delete only once the entity has a positive
 * _id. Each successful add, save or delete is reported through ThBPoseListener, which the host
 * activity sets. With no listener the change still happens but nobody is told.
 */
package com.torlaria.gymup.presentation.handbooks.bpose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPoseManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotoManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.google.android.material.button.MaterialButton;

import timber.log.Timber;

/**
 * Режимы:
 * 1) Только добавление - без аргументов. ThBPoseListener.onThBPoseAdded.
 * 2) Редактирование - ARGUMENT_TH_BPOSE_ID. ThBPoseListener.onThBPoseEdited.
 */

public class ThBPoseInfoAeFragment extends MyFragment {

    /**
     * This is the Bundle key read back in onCreateView, and a value of -1 under it means add mode.
     */
    private static final String ARGUMENT_TH_BPOSE_ID = "th_bpose_id";

    private EditText mEtName;
    private MaterialButton mBtnDone;

    private ThBPose mThBPose;
    private ThBPoseListener mThBPoseListener; // присваивается активностью

    public ThBPoseInfoAeFragment() { // Required empty public constructor
    }

    /**
     * Passing -1 gives add mode, and any other id gives edit mode for that entity.
     */
    public static ThBPoseInfoAeFragment newInstance(long thBPoseId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_BPOSE_ID, thBPoseId);
        ThBPoseInfoAeFragment fragment = new ThBPoseInfoAeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_1value, container, false);

        // Missing arguments and a missing key both fall back to -1, so both open in add mode.
        long thBPoseId = (getArguments() == null ? -1 : getArguments().getLong(ARGUMENT_TH_BPOSE_ID, -1));

        if (thBPoseId != -1) {
            try {
                mThBPose = new ThBPose(thBPoseId);
            } catch (NoEntityException e) {
                Timber.e(e);
                mAct.handleNoEntityException();
                // Returning null leaves the fragment with no view after the host has been told
                // about the missing entity.
                return null;
            }
        }

        // find views
        mEtName = v.findViewById(R.id.et_name);
        mBtnDone = v.findViewById(R.id.btn_mainAction);

        if (thBPoseId != -1) {
            mEtName.setText(mThBPose.name);
        } else { // режим добавления
            // This entity exists only in memory until the done button passes it to
            // ThBPoseManager.add.
            mThBPose = new ThBPose();
            mThBPose.isAddedByUser = true;
            mEtName.requestFocus();
            // Shows the soft keyboard right away so the name can be typed into the focused field.
            mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        mBtnDone.setText(thBPoseId == -1 ? R.string.action_add : R.string.action_save);

        setHasOptionsMenu(true);
        setListeners(thBPoseId == -1);

        return v;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thbpose_user, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // History and delete both act on the stored _id, so both are hidden while _id is not
        // positive.
        menu.findItem(R.id.menu_stat).setVisible(mThBPose._id > 0);
        menu.findItem(R.id.menu_delete).setVisible(mThBPose._id > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_stat) {
            startActivity(ThBPoseHistoryActivity.getIntent(mAct, mThBPose._id));
            return true;
        } else if (itemId == R.id.menu_delete) {
            // When BPhotoManager reports the entity in use, deletion is refused with a short toast
            // and the dialog is never shown.
            if (BPhotoManager.get().isThBPoseInUse(mThBPose)) {
                Toast.makeText(mAct, R.string.thBPose_usingDeleteErr_error, Toast.LENGTH_SHORT).show();
            } else {
                // The delete and the listener call run only after the user confirms the dialog.
                mAct.showDeleteDialog(() -> {
                    ThBPoseManager.get().delete(mThBPose);
                    if (mThBPoseListener != null) {
                        mThBPoseListener.onThBPoseDeleted(mThBPose);
                    }
                });
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * isAddMode is fixed when the view is created, so one screen never switches between the add
     * and save paths.
     */
    private void setListeners(boolean isAddMode) {
        mBtnDone.setOnClickListener((view) -> {
            // Only an exactly empty name is rejected. A name made of spaces passes and is stored
            // as typed.
            if (mEtName.getText().toString().equals("")) {
                Toast.makeText(mAct, R.string.error_fillFields, Toast.LENGTH_LONG).show();
            } else {
                // The name is copied into the entity before either branch, so both add and save
                // persist it.
                mThBPose.name = mEtName.getText().toString();
                if (isAddMode) {
                    ThBPoseManager.get().add(mThBPose);
                    if (mThBPoseListener != null) {
                        mThBPoseListener.onThBPoseAdded(mThBPose);
                    }
                } else {
                    mThBPose.save();
                    if (mThBPoseListener != null) {
                        mThBPoseListener.onThBPoseEdited(mThBPose);
                    }
                }
            }
        });
    }

    public void setThBPoseListener(ThBPoseListener thBPoseListener) {
        mThBPoseListener = thBPoseListener;
    }


    // Callback для Activity
    public interface ThBPoseListener {
        void onThBPoseAdded(@NonNull ThBPose thBPose);

        void onThBPoseEdited(@NonNull ThBPose thBPose); // сохранили название

        void onThBPoseDeleted(@NonNull ThBPose thBPose); // удалили
    }
}
