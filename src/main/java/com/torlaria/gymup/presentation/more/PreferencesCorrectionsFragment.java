/*
 * Hosts a preferences screen of bulk data corrections: marking known exercises as favorites,
 * recalculating all workout statistics, moving one exercise's data to another, updating an
 * exercise's formula, and replacing comment text. Preference clicks open dialogs, and dialogs that
 * need a choice from another screen start it with startActivityForResult. onActivityResult stores
 * the chosen exercise or comment in fields and writes it into the view fields of the dialog that
 * was opened last. That dialog's positive button then reads those fields. The recalculation runs
 * on a worker thread, reports progress through a main-thread Handler and shares a cancel flag with
 * the worker.
 */
package com.torlaria.gymup.presentation.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.torlaria.gymup.R;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercisesFilter;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.training.TrainingManager;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.presentation.handbooks.HandbookActivity;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import timber.log.Timber;

public class PreferencesCorrectionsFragment extends PreferencesBaseFragment {
    /**
     * Request codes tell onActivityResult which pending chooser answered. Codes 1 and 2 fill the
     * replace dialog, 5 fills the formula dialog, and 6 and 7 fill the comment dialog.
     */
    private final int REQUEST_CHOOSE_THEXERCISE_FROM = 1;
    private final int REQUEST_CHOOSE_THEXERCISE_TO = 2;
    private final int REQUEST_CHOOSE_THEXERCISE_FORMULA = 5;
    private final int REQUEST_COMMENT_FROM_CHOOSING = 6;
    private final int REQUEST_COMMENT_TO_CHOOSING = 7;

    /**
     * Exercises picked through the handbook chooser. Each is reset to null when its dialog opens,
     * so the positive button always needs a choice made during that dialog's lifetime.
     */
    private ThExercise mThExerciseFrom = null;
    private ThExercise mThExerciseTo = null;
    private ThExercise mFormulaThExercise = null;

    /**
     * These point into whichever dialog was inflated last and are reassigned on every open.
     * mTvExercise1 and mIvImage1 are shared by the replace and formula dialogs, so a result lands
     * in the dialog that most recently claimed them.
     */
    private TextView mTvExercise1;
    private TextView mTvExercise2;
    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private TextView mTvCommentFrom;
    private TextView mTvCommentTo;

    /**
     * Passes rootKey under the argument key that androidx PreferenceFragmentCompat reads to choose
     * the preference subtree it delivers to onCreatePreferences as rootKey.
     */
    public static PreferencesCorrectionsFragment newInstance(String rootKey) {
        PreferencesCorrectionsFragment fragment = new PreferencesCorrectionsFragment();
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // Each listener returns true to report the click as handled.
        setClickListener("btn_calcAllTrainings", preference -> {
            showRecalcAllWorkoutsDialog();
            return true;
        });

        setClickListener("btn_markKnownExsAsFavorite", preference -> {
            ThExercisesFilter filter = new ThExercisesFilter();
            filter.isKnown = true;
            // The filter selects only exercises marked as known; the loop below flips the favorite
            // flag on each of them.
            Cursor cursor = ThExerciseManager.get().getThExercises(filter);
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and the toast reports 0.
            cursor.moveToFirst();
            int counter = 0;
            while (!cursor.isAfterLast()) {
                ThExercise thExercise = new ThExercise(cursor);
                // Only rows not already favorite are saved and counted, so the toast shows how
                // many actually changed. For example, with 5 known exercises of which 2 were
                // favorites, it reports 3.
                if (!thExercise.isFavorite) {
                    thExercise.isFavorite = true;
                    thExercise.save();
                    counter++;
                }
                cursor.moveToNext();
            }
            cursor.close();
            Toast.makeText(
                    mAct, String.format(getString(R.string.pref_addKnownToFavoriteThEx_msg), String.valueOf(counter)),
                    Toast.LENGTH_LONG
            ).show();
            return true;
        });

        setClickListener("btn_relinkExerciseDataToAnother", preference -> {
            showReplaceDialog();
            return true;
        });

        setClickListener("btn_updateFormula", preference -> {
            showUpdateFormulaDialog();
            return true;
        });

        setClickListener("btn_replaceComment", preference -> {
            showChangeCommentsDialog();
            return true;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or comment screen changes nothing, including the stored selections.
        if (resultCode != Activity.RESULT_OK) return;
        ThExercise thExercise;
        switch (requestCode) {
            case REQUEST_CHOOSE_THEXERCISE_FROM:
                if (data == null) return;
                // -1 is the fallback when the chooser returned no id; it is treated as no
                // selection.
                long thExerciseId = data.getLongExtra("th_exercise_id", -1);
                if (thExerciseId == -1) return;
                try {
                    // The field and the local are set together. If the id no longer resolves,
                    // NoEntityException leaves the previous selection and views untouched and only
                    // logs.
                    thExercise = mThExerciseFrom = new ThExercise(thExerciseId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                    return;
                }
                mTvExercise1.setText(thExercise.getBestName());
                // The thumbnail was hidden when the dialog opened and becomes visible only once an
                // exercise has been chosen.
                mIvImage1.setVisibility(View.VISIBLE);
                mIvImage1.setImageDrawable(mThExerciseFrom.getBestThumb());
                break;
            case REQUEST_CHOOSE_THEXERCISE_TO:
                if (data == null) return;
                thExerciseId = data.getLongExtra("th_exercise_id", -1);
                if (thExerciseId == -1) return;
                try {
                    thExercise = mThExerciseTo = new ThExercise(thExerciseId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                    return;
                }
                mTvExercise2.setText(thExercise.getBestName());
                mIvImage2.setVisibility(View.VISIBLE);
                mIvImage2.setImageDrawable(mThExerciseTo.getBestThumb());
                break;
            case REQUEST_CHOOSE_THEXERCISE_FORMULA:
                if (data == null) return;
                thExerciseId = data.getLongExtra("th_exercise_id", -1);
                if (thExerciseId == -1) return;
                try {
                    thExercise = mFormulaThExercise = new ThExercise(thExerciseId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                    return;
                }
                // This writes into mTvExercise1 and mIvImage1, which the formula dialog reassigned
                // to its own views when it opened.
                mTvExercise1.setText(thExercise.getBestName());
                mIvImage1.setVisibility(View.VISIBLE);
                mIvImage1.setImageDrawable(mFormulaThExercise.getBestThumb());
                break;
            case REQUEST_COMMENT_FROM_CHOOSING:
                // The comment views stay null until the comment dialog has been opened once, so a
                // result arriving earlier is ignored.
                if (mTvCommentFrom != null) {
                    String text = data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                    mTvCommentFrom.setText(text);
                }
                break;
            case REQUEST_COMMENT_TO_CHOOSING:
                if (mTvCommentTo != null) {
                    String text = data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                    mTvCommentTo.setText(text);
                }
                break;
        }
    }

    private void showChangeCommentsDialog() {
        View content = View.inflate(mAct, R.layout.dialog_replace_comments, null);
        // Labels and the types array below must stay in the same order, because a spinner position
        // indexes both. For example, position 4 (strategy) maps to type 10.
        String[] texts = new String[]{
                getString(R.string.comment_program_title),
                getString(R.string.comment_programDay_title),
                getString(R.string.comment_workout_title),
                getString(R.string.comment_workoutExercise_title),
                getString(R.string.comment_strategy_title),
                getString(R.string.comment_set_title),
        };
        // comment types matching the spinner items above
        final int[] types = new int[]{
                1,
                2,
                4,
                5,
                10,
                6
        };

        Spinner spType = content.findViewById(R.id.sp_commentType);
        mTvCommentFrom = content.findViewById(R.id.tv_commentFrom);
        mTvCommentTo = content.findViewById(R.id.tv_commentTo);

        mTvCommentFrom.setOnClickListener(v -> {
            // The type is read at click time, so the comment picker lists comments of the
            // currently selected kind.
            int commentType = types[spType.getSelectedItemPosition()];
            Intent intent = CommentActivity.getIntent(mAct, null, commentType);
            startActivityForResult(intent, REQUEST_COMMENT_FROM_CHOOSING);
        });
        mTvCommentTo.setOnClickListener(v -> {
            int commentType = types[spType.getSelectedItemPosition()];
            Intent intent = CommentActivity.getIntent(mAct, null, commentType);
            startActivityForResult(intent, REQUEST_COMMENT_TO_CHOOSING);
        });

        spType.setAdapter(new ArrayAdapter(mAct, android.R.layout.simple_list_item_1, texts));
        // Index 3 preselects the workout exercise entry, which is type 5.
        spType.setSelection(3);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(mAct);
        builder.setView(content);
        builder.setTitle(R.string.replaceComment_replaceComments_title);
        // Passing a null listener here and attaching the real one in the show listener keeps the
        // dialog open when validation fails. Only the custom listener decides what happens on
        // click.
        builder.setPositiveButton(R.string.action_replace, null);
        builder.setNegativeButton(R.string.action_cancel, null);
        final AlertDialog dialog = builder.create();
        // getButton returns the button only after the dialog is shown, which is why the click
        // handler is attached in OnShowListener.
        dialog.setOnShowListener(dialog1 -> {
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(view -> {
                int replaced = 0;
                // Both the source and the replacement text must be chosen; otherwise the dialog
                // stays open with an error toast.
                if ((mTvCommentFrom.getText().length() == 0) || (mTvCommentTo.getText().length() == 0)) {
                    Toast.makeText(mAct, R.string.replaceComment_noComments_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                int commentType = types[spType.getSelectedItemPosition()];
                // Dispatches on the type to the manager that owns that kind of comment. Every
                // entry in the types array has a case, and the manager's return value is shown as
                // the replaced count.
                switch (commentType) {
                    case 1:
                        replaced = ProgramManager.get().replaceProgramComments(
                                mTvCommentFrom.getText().toString(), mTvCommentTo.getText().toString()
                        );
                        break;
                    case 2:
                        replaced = ProgramManager.get().replaceDayComments(
                                mTvCommentFrom.getText().toString(), mTvCommentTo.getText().toString()
                        );
                        break;
                    case 4:
                        replaced = WorkoutManager.get().replaceWorkoutComments(
                                mTvCommentFrom.getText().toString(), mTvCommentTo.getText().toString()
                        );
                        break;
                    case 5:
                        replaced = WorkoutManager.get().replaceWExerciseComments(
                                mTvCommentFrom.getText().toString(), mTvCommentTo.getText().toString()
                        );
                        break;
                    case 10:
                        replaced = TrainingManager.get().replaceExerciseStrategy(
                                mTvCommentFrom.getText().toString(), mTvCommentTo.getText().toString()
                        );
                        break;
                    case 6:
                        replaced = WorkoutManager.get().replaceSetComments(
                                mTvCommentFrom.getText().toString(), mTvCommentTo.getText().toString()
                        );
                        break;
                }
                // Only the source text is cleared. The dialog stays open with the same type and
                // target, so further replacements into the same text need just a new source.
                mTvCommentFrom.setText("");
                Toast.makeText(
                        mApp, getString(R.string.replaceComment_replacedAmount_msg, replaced), Toast.LENGTH_SHORT
                ).show();
            });
        });
        dialog.show();
    }

    /**
     * Пересчитывает статистику всех тренировок, отображая прогресс в диалоговом окне.
     */
    private void showRecalcAllWorkoutsDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(mAct);

        progressDialog.setTitle(R.string.workout_recalcStat_title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // prevent the dialog from being canceled by tapping outside the dialog UI
        progressDialog.setCancelable(false);
        // A null number format hides the numeric counter text and leaves only the bar.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setMax(100);
        // The bar stays indeterminate until the first progress message arrives.
        progressDialog.setIndeterminate(true);
        // A one-element array lets the cancel lambda set the flag while the worker thread holds
        // the same array through recalcAllStatistic2.
        final boolean[] isCancelled = new boolean[]{false};
        // Clicking cancel only sets the flag and shows a toast; the running thread is not
        // interrupted here. After the recalculation returns, the flag suppresses the success
        // dialog.
        progressDialog.setButton(
                ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                (dialog, which) -> {
                    Toast.makeText(mAct, R.string.pref_cancelOperationNotify_msg, Toast.LENGTH_LONG).show();
                    isCancelled[0] = true;
                }
        );
        progressDialog.show();

        // The no-argument Handler binds to the looper of the creating thread, the main thread
        // here, so handleMessage can touch the dialog while the worker posts messages.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.setIndeterminate(false);
                // -1 marks a message without a percent value; such a message only switches the bar
                // to determinate mode. A value of 42.7 becomes progress 42 out of the maximum 100.
                float percent = msg.getData().getFloat("percent", -1);
                if (percent != -1) {
                    progressDialog.setProgress((int) percent);
                }
            }
        };
        new Thread(() -> {
            // The call returns only when the recalculation finishes or stops, and everything after
            // it runs on the worker thread.
            WorkoutManager.get().recalcAllStatistic2(handler, isCancelled);
            // the fragment may have been detached while recalculating
            if (!isAdded()) return;
            // The dialog can be dismissed only on the UI thread, hence runOnUiThread.
            mAct.runOnUiThread(() -> {
                progressDialog.dismiss();
                // A cancelled run just closes the progress dialog without reporting success.
                if (isCancelled[0]) return;
                mAct.showSuccessResultDialog();
            });
        }).start();
    }

    /**
     * Отображает диалоговое окно, предлагающее пользователю перенести данные одного упражнения на другое.
     */
    private void showReplaceDialog() {
        // Clearing both choices forces the user to pick both exercises again each time the dialog
        // opens.
        mThExerciseFrom = null;
        mThExerciseTo = null;

        View content = View.inflate(mAct, R.layout.dialog_replace_thexercise, null);

        // Tapping a section opens the exercise handbook in choosing mode. The request code decides
        // whether the result becomes the source or the target.
        View vExerciseSection1 = content.findViewById(R.id.ll_exerciseSection1);
        View vExerciseSection2 = content.findViewById(R.id.ll_exerciseSection2);
        mTvExercise1 = content.findViewById(R.id.tv_name1);
        mTvExercise2 = content.findViewById(R.id.tv_name2);
        mIvImage1 = content.findViewById(R.id.iv_image1);
        mIvImage2 = content.findViewById(R.id.iv_image2);

        vExerciseSection1.setOnClickListener(v -> {
            startActivityForResult(
                    HandbookActivity.getStartIntent_choosing(mAct, HandbookActivity.HANDBOOK_ID_EXERCISES),
                    REQUEST_CHOOSE_THEXERCISE_FROM
            );
        });

        vExerciseSection2.setOnClickListener(v -> {
            startActivityForResult(
                    HandbookActivity.getStartIntent_choosing(mAct, HandbookActivity.HANDBOOK_ID_EXERCISES),
                    REQUEST_CHOOSE_THEXERCISE_TO
            );
        });

        // Images stay hidden until onActivityResult loads a chosen exercise's thumbnail.
        mIvImage1.setVisibility(View.GONE);
        mIvImage2.setVisibility(View.GONE);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(mAct);
        builder.setView(content);
        builder.setTitle(R.string.thExercise_replace_title);
        builder.setPositiveButton(R.string.action_execute, null);
        builder.setNegativeButton(R.string.action_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                // Both exercises are required; otherwise an error toast keeps the dialog open.
                if ((mThExerciseFrom == null) || (mThExerciseTo == null)) {
                    Toast.makeText(mAct, R.string.thexercise_notFilled_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Data is moved before the source's isAddedByUser flag is checked. Only user-added
                // sources are offered for deletion, while others just get a notification toast.
                ThExerciseManager.get().ReplaceThExercise(mThExerciseFrom, mThExerciseTo);
                if (mThExerciseFrom.isAddedByUser) {
                    showDeleteAfterReplaceDialog();
                } else {
                    Toast.makeText(mAct, R.string.thExercise_replaceThExNotif_msg, Toast.LENGTH_SHORT).show();
                }
                // The deletion prompt is a separate dialog, so this one closes whichever branch
                // ran.
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    /**
     * Отображает диалоговое окно, предлагающее пользователю обновить формулу параметров для выбранного упражнения.
     */
    private void showUpdateFormulaDialog() {
        // Reset so that a selection left from an earlier visit cannot be applied unnoticed.
        mFormulaThExercise = null;

        View content = View.inflate(mAct, R.layout.dialog_update_formula, null);
        View vExerciseSection = content.findViewById(R.id.ll_exerciseSection1);
        EditText etKoef1 = content.findViewById(R.id.et_koef1);
        EditText etKoef2 = content.findViewById(R.id.et_koef2);
        mTvExercise1 = content.findViewById(R.id.tv_name1);
        mIvImage1 = content.findViewById(R.id.iv_image1);
        vExerciseSection.setOnClickListener(v -> {
            startActivityForResult(
                    HandbookActivity.getStartIntent_choosing(mAct, HandbookActivity.HANDBOOK_ID_EXERCISES),
                    REQUEST_CHOOSE_THEXERCISE_FORMULA
            );
        });
        // The thumbnail appears only after onActivityResult loads the chosen exercise.
        mIvImage1.setVisibility(View.GONE);
        ExtensionsKt.applyDecimalFilter(etKoef1, true, 10, 2);
        ExtensionsKt.applyDecimalFilter(etKoef2, true, 10, 2);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(mAct);
        builder.setView(content);
        builder.setTitle(R.string.prefCorrections_setFormula_action);
        builder.setPositiveButton(R.string.action_execute, null);
        builder.setNegativeButton(R.string.action_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                // Without a chosen exercise, an error toast keeps the dialog open.
                if (mFormulaThExercise == null) {
                    Toast.makeText(mAct, R.string.pref_noExerciseChosen_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty or unparsable field falls back to 1, and the second coefficient falls
                // back to 0 below. Both fields empty therefore yield the pair (1, 0).
                float koef1 = 1;
                try {
                    koef1 = Float.parseFloat(etKoef1.getText().toString());
                } catch (Exception e) {
                }

                float koef2 = 0;
                try {
                    koef2 = Float.parseFloat(etKoef2.getText().toString());
                } catch (Exception e) {
                }

                // The coefficients are stored before the update is applied to the chosen exercise
                // through WorkoutManager.
                PrefManager.get().saveUpdateFormulaParams(koef1, koef2);
                WorkoutManager.get().updateFormula(mFormulaThExercise, koef1, koef2);
                Toast.makeText(mAct, R.string.pref_recalcStatHint_msg, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
        });
        // The fields are prefilled from the stored koef1 and koef2 preferences, with the same
        // defaults of 1 and 0 used as the parse fallbacks.
        etKoef1.setText(MyLib.getWLN(PrefManager.get().getFloat("koef1", 1f)));
        etKoef2.setText(MyLib.getWLN(PrefManager.get().getFloat("koef2", 0f)));
        dialog.show();
    }

    /**
     * Отображает диалоговое окно, которое спрашивает пользователя хочет ли он удалить упражнение, так как теперь
     * оно пустое
     */
    private void showDeleteAfterReplaceDialog() {
        // The prompt cannot be cancelled by tapping outside, so the user must pick delete or
        // cancel. It reads mThExerciseFrom, which is still set from the replace dialog.
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.thExercise_finUpdateConfirmTitle_title)
                .setMessage(String.format(getString(R.string.thExercise_delEmptyThEx_msg), mThExerciseFrom.getBestName()))
                .setCancelable(false)
                .setPositiveButton(R.string.action_delete, (dialog, which) -> {
                    // Deletes the source exercise whose data was just moved to the target.
                    ThExerciseManager.get().delete(mThExerciseFrom);
                    Toast.makeText(mAct, R.string.pref_deleted_msg, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }
}
