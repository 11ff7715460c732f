/*
 * Loads a workout by id and shows its results as ten stat sections. Each section is compared with
 * the previous workout, gets a colored delta and slides in on a staggered animation. The screen
 * also has a share button that publishes the results once and then reuses the cached link, and a
 * fact card that appears at most once per 24 hours unless a fact is already opened for this
 * workout. When the screen follows a just-finished workout, preference-enabled auto actions run: a
 * local backup, a Drive backup and a Fit export, each reporting through setBackupState. Both
 * backups start only after the muscle-scheme bitmap has been rendered on a background thread.
 * Tapping the duration, pulse or calories section opens an editor, and pulse and calories can each
 * be derived from the other through CalcHelper.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.RateManager;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.data.legacy.backup.BackupDbManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.data.legacy.handbooks.fact.Fact;
import com.torlaria.gymup.data.legacy.handbooks.fact.FactManager;
import com.torlaria.gymup.data.legacy.muscle.MusclesHelper;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.ActionListener;
import com.torlaria.gymup.presentation.ThemeManager;
import com.torlaria.gymup.presentation.base.ActionInterface;
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.tools.calcs.CalcHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WorkoutResultsFragment extends MyFragment {
	/**
	 * Status codes for the three auto-action TextViews; setBackupState maps each one to a text, a
	 * color and an enabled flag.
	 */
	private static final int STATE_PROCESSING = 1;
	private static final int STATE_NEED_SETTINGS = 2;
	private static final int STATE_ERROR = 3;
	private static final int STATE_DONE = 4;
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String ARGUMENT_WORKOUT_ID = "workoutId";
    private static final String ARGUMENT_IS_JUST_FINISHED = "isJustFinished"; // Если true - была совершена тренировка
	/**
	 * When false, prepareAutoActionsSection hides the whole auto-action block and starts no backup
	 * or export.
	 */
	private boolean mIsJustFinished;
	/**
	 * Set synchronously in prepareAutoActionsSection and read only after the muscle bitmap is
	 * displayed, so both backups wait for that render.
	 */
	private boolean mNeedBackupToSd = false;
	private boolean mNeedBackupToGoogleDrive = false;
	/**
	 * mPrevWorkout may be null; every fill method then leaves the diff text empty.
	 */
	private Workout mWorkout,
		mPrevWorkout;
	/**
	 * Each section view must contain tv_title, tv_value and tv_diff children, because
	 * fillAnySection looks these ids up inside the section.
	 */
	private ViewGroup mVgDurationSection,
		mVgTonnageSection,
		mVgIntensitySection,
		mVgDistanceSection,
		mVgEffortSection,
		mVgExercisesSection,
		mVgSetsSection,
		mVgRepsSection,
		mVgPulseSection,
		mVgCaloriesSection;
	private LinearLayout mLlAutoActionsSection,
		mLlBackupToSdSection,
		mLlBackupToDriveSection,
		mLlExportToFitSection,
		mLlFactSection;
	private TextView mTvLocalBackupState,
        mTvDriveBackupState,
        mTvFitState;
	private ImageView mIvMusclesScheme;

	/**
	 * Use this factory method to create a new instance of this fragment
	 * @param workoutId  id существующей тренировки
	 * @param isJustFinished  true - означает, что мы оказались на этом экране после тренировки
	 */
	public static WorkoutResultsFragment newInstance(long workoutId, boolean isJustFinished) {
		Bundle args = new Bundle();
        args.putLong(ARGUMENT_WORKOUT_ID, workoutId);
        args.putBoolean(ARGUMENT_IS_JUST_FINISHED, isJustFinished);
		WorkoutResultsFragment fragment = new WorkoutResultsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated first but discarded when arguments are missing; returning null
		// leaves the fragment without a view.
		View result = inflater.inflate(R.layout.fragment_workout_results, container, false);
        if (getArguments() == null) {
            return null;
        }

        // A missing id falls back to -1 and a missing flag to true. If the Workout constructor
        // finds no entity, the activity handles it and no view is returned.
        long workoutId = getArguments().getLong(ARGUMENT_WORKOUT_ID, -1);
        mIsJustFinished = getArguments().getBoolean(ARGUMENT_IS_JUST_FINISHED, true);
        try {
            mWorkout = new Workout(workoutId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

		mVgDurationSection = (ViewGroup) result.findViewById(R.id.vg_durationSection);
		mVgTonnageSection = (ViewGroup) result.findViewById(R.id.vg_tonnageSection);
		mVgIntensitySection = (ViewGroup) result.findViewById(R.id.vg_intensitySection);
		mVgDistanceSection = (ViewGroup) result.findViewById(R.id.vg_distanceSection);
		mVgEffortSection = (ViewGroup) result.findViewById(R.id.vg_effortSection);
		mVgExercisesSection = (ViewGroup) result.findViewById(R.id.vg_exercisesSection);
		mVgSetsSection = (ViewGroup) result.findViewById(R.id.vg_setsSection);
		mVgRepsSection = (ViewGroup) result.findViewById(R.id.vg_repsSection);
		mVgPulseSection = (ViewGroup) result.findViewById(R.id.vg_pulseSection);
		mVgCaloriesSection = (ViewGroup) result.findViewById(R.id.vg_caloriesSection);
		mLlAutoActionsSection = (LinearLayout) result.findViewById(R.id.ll_autoActionsSection);
		mLlBackupToSdSection = (LinearLayout) result.findViewById(R.id.ll_backupToSdSection);
		mLlBackupToDriveSection = (LinearLayout) result.findViewById(R.id.ll_backupToDriveSection);
		mLlExportToFitSection = (LinearLayout) result.findViewById(R.id.ll_exportToFitSection);
		mTvLocalBackupState = (TextView) result.findViewById(R.id.tv_sdBackupState);
		mTvDriveBackupState = (TextView) result.findViewById(R.id.tv_driveBackupState);
		mTvFitState = (TextView) result.findViewById(R.id.tv_fitExportState);
		mLlFactSection = (LinearLayout) result.findViewById(R.id.ll_factSection);
		mIvMusclesScheme = (ImageView) result.findViewById(R.id.iv_musclesScheme);

		// These listeners must be attached before the fill calls below, because fillAnySection
		// adds the arrow icon only to sections that already have a click listener.
		mVgDurationSection.setOnClickListener(view -> showSetDurationDialog());
		mVgPulseSection.setOnClickListener(view -> showAvgPulseDialog());
		mVgCaloriesSection.setOnClickListener(view -> showCaloriesDialog());

		// Fetched before any fill call, since every section compares its value against this
		// workout.
		mPrevWorkout = mWorkout.getPreviousWorkout();

		// fill sections
		fillDurationSection(150);
		// Sections start in pairs at 150 ms steps (150, 300, 450, 600, 750), and fromLeft
		// alternates within each pair. For example, duration slides in from the left and tonnage
		// from the right at 150 ms.
		fillTonnageSection(150);
		fillIntensitySection(300);
		fillDistanceSection(300);
		fillEffortSection(450);
		fillExercisesSection(450);
		fillSetsSection(600);
		fillRepsSection(600);
		fillPulseSection(750);
		fillCaloriesSection(750);

		TextView tvPreviousWorkout = (TextView) result.findViewById(R.id.tv_previousWorkout);
		// Hidden by default and shown only when a previous workout exists. The text holds the
		// previous start date, the days-ago text between this start and the previous finish, and
		// its landmark or an empty string.
		tvPreviousWorkout.setVisibility(View.GONE);
		if (mPrevWorkout != null) {
			tvPreviousWorkout.setVisibility(View.VISIBLE);
			String timesAgoString = DateUtils.getDaysAgoDescription(mAct,
				mWorkout.startDateTime,
				mPrevWorkout.finishDateTime);
			String landmark = mPrevWorkout.isLandmarkExists() ? mPrevWorkout.landmark : "";
			tvPreviousWorkout.setText(String.format(getString(R.string.msg_historyComment),
				DateUtils.getMyDate3(mAct, mPrevWorkout.startDateTime),
				timesAgoString,
				landmark));
		}

		MaterialButton btnShare = (MaterialButton) result.findViewById(R.id.btn_share);
		// A link already stored on the workout is shared directly. Otherwise the results are
		// published asynchronously and the link present after success is shared; both callbacks
		// bail out if the fragment has been detached meanwhile.
		btnShare.setOnClickListener(view -> {
            if (mWorkout.linkForSharing != null) {
                shareLink(mWorkout.linkForSharing);
                return;
            }

            mWorkout.publishResultsAsync(new ActionListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    shareLink(mWorkout.linkForSharing);
                }

                @Override
                public void onError(String message) {
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(mAct, R.string.error_cantPublish, Toast.LENGTH_SHORT).show();
                }
            });
        });

		// Must run before fillMusclesSectionAndBackup so the backup flags are set before the
		// render thread can read them.
		prepareAutoActionsSection();
		fillFactSection();
		fillMusclesSectionAndBackup();

		// The rating flow is offered only when the config flag is on, tagged with the source
		// "workoutResults".
		if (ConfigManager.INSTANCE.getRateAfterFinishWorkout()) {
			RateManager.INSTANCE.startRatingFlowIfNecessary(mAct, "workoutResults", false);
		}
		return result;
	}

	private void fillMusclesSectionAndBackup() {
		// INVISIBLE rather than GONE keeps the image's layout space while the bitmap is produced.
		mIvMusclesScheme.setVisibility(View.INVISIBLE);
		new Thread(() -> {
            // Rendering runs off the UI thread. The isAdded check guards the later use of mAct,
            // and the result is applied back on the UI thread.
            Bitmap bitmap = MusclesHelper.getMuscleScheme(mWorkout).getFilledBitmap(true, ThemeManager.isLightTheme());

            if (!isAdded()) {
                return;
            }

			mAct.runOnUiThread(() -> {
				mIvMusclesScheme.setImageBitmap(bitmap);
				mIvMusclesScheme.setVisibility(View.VISIBLE);
				// If the fragment is detached before the render finishes, neither backup starts.
				// The Drive backup passes false, so an automatic failure shows no error dialog.
				if (mNeedBackupToSd) {
					doLocalBackup();
				}
				if (mNeedBackupToGoogleDrive) {
					backupToGoogleDrive(false);
				}
			});
		}).start();
	}

	// Подготовка секции "Автоматические действия"
	private void prepareAutoActionsSection() {
		// Every auto-action row starts hidden and is revealed only for preferences that are
		// enabled.
		mLlAutoActionsSection.setVisibility(View.GONE);
		mLlBackupToSdSection.setVisibility(View.GONE);
		mLlBackupToDriveSection.setVisibility(View.GONE);
		mLlExportToFitSection.setVisibility(View.GONE);

		if (! mIsJustFinished) {
		    return;
        }

		// Each preference defaults to true, so a user who never set them gets all three actions.
		boolean needBackupToSd = PrefManager.get().getBoolean("autoBackupToSd", true);
		boolean needBackupToDrive = PrefManager.get().getBoolean("autoBackupToDrive", true);
		boolean needExportToFit = PrefManager.get().getBoolean("autoExportToFit", true);
		if (! needBackupToSd && ! needBackupToDrive && ! needExportToFit) {
		    return;
        }

		mLlAutoActionsSection.setVisibility(View.VISIBLE);
		if (needBackupToSd) {
			mLlBackupToSdSection.setVisibility(View.VISIBLE);

			// Unmounted storage shows the error state at once and leaves mNeedBackupToSd false, so
			// no local backup is attempted.
			if (! StorageHelper.isSdMounted()) {
                setBackupState(mTvLocalBackupState, STATE_ERROR);
            } else {
                mNeedBackupToSd = true;
            }
		}
		if (needBackupToDrive) {
            mLlBackupToDriveSection.setVisibility(View.VISIBLE);
            // A tap retries the backup with the error dialog enabled. setBackupState disables the
            // view while processing and after success, so taps register only in the configure or
            // error states.
            mTvDriveBackupState.setOnClickListener(view -> backupToGoogleDrive(true));

            if (GoogleApiManager.get().hasDrivePermission()) {
                mNeedBackupToGoogleDrive = true;
            } else {
                setBackupState(mTvDriveBackupState, STATE_NEED_SETTINGS);
            }
        }
		if (needExportToFit) {
            mLlExportToFitSection.setVisibility(View.VISIBLE);
            // A tap runs the export path only while the Fit permission is missing, which is when
            // the row shows the configure state.
            mTvFitState.setOnClickListener(v -> {
                if (! GoogleApiManager.get().hasFitPermission()) {
                    exportToGoogleFit();
                }
            });

            // Unlike the backups, the Fit export starts right away and does not wait for the
            // muscle bitmap.
            if (GoogleApiManager.get().hasFitPermission()) {
                exportToGoogleFit();
            } else {
                setBackupState(mTvFitState, STATE_NEED_SETTINGS);
            }
        }
	}

	// Заполнение секции "Факт"
	private void fillFactSection() {
		mLlFactSection.setVisibility(View.GONE);

		// An opened fact for this workout is always preferred. A new fact is fetched only when
		// more than 24 h have passed since lastFactTime; the default of -1 makes the first run
		// qualify. For example, a fact shown 23 h ago means no new fact.
		Fact fact = FactManager.get().getOpenedFactForTraining(mWorkout);
		if (fact == null
			&& System.currentTimeMillis() - PrefManager.get().getLong("lastFactTime", -1)
			> TimeUnit.HOURS.toMillis(24)) {
			// A failure is logged and fact stays null, so the section remains hidden.
			try {
				fact = FactManager.get().getNewFact(mWorkout);
			} catch (Exception e) {
				Timber.e(e);
			}
		}
		if (fact == null) {
		    return;
        }

		mLlFactSection.setVisibility(View.VISIBLE);

		TextView tvFactTitle = (TextView) mLlFactSection.findViewById(R.id.tvFactTitle);
		tvFactTitle.setText(fact.question);
		TextView tvFactSummary = (TextView) mLlFactSection.findViewById(R.id.tvFactSummary);
		tvFactSummary.setText(fact.answer);

		// Saved every time a fact is shown, including a reopened one, which restarts the 24-hour
		// window.
		PrefManager.get().save("lastFactTime", System.currentTimeMillis());
	}

	// Заполнение секции "Продолжительность"
	private void fillDurationSection(long animOffset) {
		String title = getString(R.string.workout_duration_title);
		String valueStr = null;
		String diffStr = null;
		// -1 remains when there is no comparison; the diff text is then empty, so the color is
		// never visible.
		int diffColor = -1;

		// The value appears only for an acceptable duration and the diff only when both workouts
		// have one. A longer workout is red and a shorter one green; for example, 65 min against
		// 60 min gives "+" plus 5 min, in red.
		if (mWorkout.isResultDurationAcceptable()) {
			valueStr = DateUtils.getFormattedTimeByMillis(mWorkout.getResultDuration());
            if (mPrevWorkout != null && mPrevWorkout.isResultDurationAcceptable()) {
                long nowDiffDuration = mWorkout.getResultDuration() - mPrevWorkout.getResultDuration();
                if (nowDiffDuration > 0) {
                    diffStr = String.format("+%s", DateUtils.getSmartFormattedTimeByMillis(nowDiffDuration));
                    diffColor = ContextCompat.getColor(mApp, R.color.red);
                } else if (nowDiffDuration == 0) {
                    diffStr = getString(R.string.set_sameTime_msg);
                    diffColor = ContextCompat.getColor(mApp, R.color.gray);
                } else {
                    diffStr = String.format("-%s", DateUtils.getSmartFormattedTimeByMillis(Math.abs(nowDiffDuration)));
                    diffColor = ContextCompat.getColor(mApp, R.color.green);
                }
            }
		}
		fillAnySection(mVgDurationSection, title, valueStr, diffStr, diffColor, true, animOffset);
	}

	// Заполнение секции "Тоннаж"
	private void fillTonnageSection(long animOffset) {
		// The same unit code feeds both the title's unit label and the tonnage getter, so the
		// label always matches the number.
		int unitType = LocaleManager.getInstance().isMetricSystem() ? 2 : 3;
		String title = String.format(getString(R.string.title_tonnage), UnitHelper.getUnit(mAct, unitType));
		String valueStr = MyLib.getWLN(mWorkout.getSavedStat_tonnage(unitType));
		int diffColor = -1;
		String diffStr = null;
		if (mPrevWorkout != null) {
			// For example, 5200 against 5000 gives diff 200, shown as "+" plus the formatted 200
			// in green. Zero becomes "+0" in gray, and a negative diff gets no added prefix, only
			// red.
			float diff = mWorkout.getSavedStat_tonnage(unitType) - mPrevWorkout.getSavedStat_tonnage(unitType);
			diffStr = MyLib.getWLN(diff);
            if (diff > 0) {
                diffStr = String.format("+%s", diffStr);
                diffColor = ContextCompat.getColor(mApp, R.color.green);
            } else if (diff == 0) {
                diffStr = "+0";
                diffColor = ContextCompat.getColor(mApp, R.color.gray);
            } else if (diff < 0) {
                diffColor = ContextCompat.getColor(mApp, R.color.red);
            }
		}
		fillAnySection(mVgTonnageSection, title, valueStr, diffStr, diffColor, false, animOffset);
	}

	// Заполнение секции "Интенсивность"
	private void fillIntensitySection(long animOffset) {
		// Intensity depends on duration, so it is shown only when durations are acceptable and is
		// refilled after a duration edit.
		int unitType = LocaleManager.getInstance().isMetricSystem() ? 22 : 23;
		String title = String.format(getString(R.string.title_intensity), UnitHelper.getUnit(mAct, unitType));
		int diffColor = -1;
		String valueStr = null;
		String diffStr = null;

		if (mWorkout.isResultDurationAcceptable()) {
			valueStr = MyLib.getWLN(mWorkout.getIntensity(unitType));
            if (mPrevWorkout != null && mPrevWorkout.isResultDurationAcceptable()) {
				float diff = mWorkout.getIntensity(unitType) - mPrevWorkout.getIntensity(unitType);
				diffStr = MyLib.getWLN(diff);
                if (diff > 0) {
                    diffStr = String.format("+%s", diffStr);
                    diffColor = ContextCompat.getColor(mApp, R.color.green);
                } else if (diff == 0) {
                    diffStr = "+0";
                    diffColor = ContextCompat.getColor(mApp, R.color.gray);
                } else if (diff < 0) {
                    diffColor = ContextCompat.getColor(mApp, R.color.red);
                }
			}
		}
		fillAnySection(mVgIntensitySection, title, valueStr, diffStr, diffColor, true, animOffset);
	}

	// Заполнение секции "Дистанция"
	private void fillDistanceSection(long animOffset) {
		// Same comparison scheme as tonnage, using the distance unit chosen by the measurement
		// system.
		int unitType = LocaleManager.getInstance().isMetricSystem() ? 13 : 15;
		String title = String.format(getString(R.string.title_distance), UnitHelper.getUnit(mAct, unitType));
		String valueStr = MyLib.getWLN(mWorkout.getSavedStat_distance(unitType));
		int diffColor = -1;
		String diffStr = null;
		if (mPrevWorkout != null) {
			float diff = mWorkout.getSavedStat_distance(unitType) - mPrevWorkout.getSavedStat_distance(unitType);
			diffStr = MyLib.getWLN(diff);
            if (diff > 0) {
                diffStr = String.format("+%s", diffStr);
                diffColor = ContextCompat.getColor(mApp, R.color.green);
            } else if (diff == 0) {
                diffStr = "+0";
                diffColor = ContextCompat.getColor(mApp, R.color.gray);
            } else if (diff < 0) {
                diffColor = ContextCompat.getColor(mApp, R.color.red);
            }
		}
		fillAnySection(mVgDistanceSection, title, valueStr, diffStr, diffColor, false, animOffset);
	}

	// Заполнение секции "Усилие"
	private void fillEffortSection(long animOffset) {
		String title = getString(R.string.workout_effort_title);
		// Colors are inverted relative to volume stats: higher effort than last time is red and
		// lower effort is green.
		String valueStr = MyLib.getWLN(mWorkout.getSavedStat_effort_from0to100());
		int diffColor = -1;
		String nowDiffMsg = null;
		if (mPrevWorkout != null) {
			float diff = mWorkout.getSavedStat_effort_from0to100() - mPrevWorkout.getSavedStat_effort_from0to100();
			nowDiffMsg = MyLib.getWLN(diff);
            if (diff > 0) {
                nowDiffMsg = String.format("+%s", nowDiffMsg);
                diffColor = ContextCompat.getColor(mApp, R.color.red);
            } else if (diff == 0) {
                nowDiffMsg = "+0";
                diffColor = ContextCompat.getColor(mApp, R.color.gray);
            } else if (diff < 0) {
                diffColor = ContextCompat.getColor(mApp, R.color.green);
            }
		}
		fillAnySection(mVgEffortSection, title, valueStr, nowDiffMsg, diffColor, true, animOffset);
	}

	// Заполнение секции "Упражнения"
	private void fillExercisesSection(long animOffset) {
		String title = getString(R.string.workout_exercises_title);
		String valueStr = MyLib.getWLN(mWorkout.getSavedStat_exercises());
		int diffColor = -1;
		String nowDiffMsg = null;
		if (mPrevWorkout != null) {
			// Counts are compared as floats so the shared getWLN formatting and sign handling
			// apply; one more exercise than last time yields a "+" prefix and green.
			float diff = mWorkout.getSavedStat_exercises() - mPrevWorkout.getSavedStat_exercises();
			nowDiffMsg = MyLib.getWLN(diff);
            if (diff > 0) {
                nowDiffMsg = String.format("+%s", nowDiffMsg);
                diffColor = ContextCompat.getColor(mApp, R.color.green);
            } else if (diff == 0) {
                nowDiffMsg = "+0";
                diffColor = ContextCompat.getColor(mApp, R.color.gray);
            } else if (diff < 0) {
                diffColor = ContextCompat.getColor(mApp, R.color.red);
            }
		}
		fillAnySection(mVgExercisesSection, title, valueStr, nowDiffMsg, diffColor, false, animOffset);
	}

	// Заполнение секции "Подходы"
	private void fillSetsSection(long animOffset) {
		String title = getString(R.string.workout_sets_title);
		String valueStr = MyLib.getWLN(mWorkout.getSavedStat_sets());
		int diffColor = -1;
		String nowDiffMsg = null;
		if (mPrevWorkout != null) {
			// Same scheme: more sets is green, fewer is red, equal is "+0" in gray.
			float diff = mWorkout.getSavedStat_sets() - mPrevWorkout.getSavedStat_sets();
			nowDiffMsg = MyLib.getWLN(diff);
            if (diff > 0) {
                nowDiffMsg = String.format("+%s", nowDiffMsg);
                diffColor = ContextCompat.getColor(mApp, R.color.green);
            } else if (diff == 0) {
                nowDiffMsg = "+0";
                diffColor = ContextCompat.getColor(mApp, R.color.gray);
            } else if (diff < 0) {
                diffColor = ContextCompat.getColor(mApp, R.color.red);
            }
		}
		fillAnySection(mVgSetsSection, title, valueStr, nowDiffMsg, diffColor, true, animOffset);
	}

	// Заполнение секции "Повторы"
	private void fillRepsSection(long animOffset) {
		String title = getString(R.string.workout_reps_title);
		String valueStr = MyLib.getWLN(mWorkout.getSavedStat_reps());
		int diffColor = -1;
		String nowDiffMsg = null;
		if (mPrevWorkout != null) {
			// Same scheme for repetitions.
			float diff = mWorkout.getSavedStat_reps() - mPrevWorkout.getSavedStat_reps();
			nowDiffMsg = MyLib.getWLN(diff);
            if (diff > 0) {
                nowDiffMsg = String.format("+%s", nowDiffMsg);
                diffColor = ContextCompat.getColor(mApp, R.color.green);
            } else if (diff == 0) {
                nowDiffMsg = "+0";
                diffColor = ContextCompat.getColor(mApp, R.color.gray);
            } else if (diff < 0) {
                diffColor = ContextCompat.getColor(mApp, R.color.red);
            }
		}
		fillAnySection(mVgRepsSection, title, valueStr, nowDiffMsg, diffColor, false, animOffset);
	}

	// Заполнение секции "Пульс"
	private void fillPulseSection(long animOffset) {
		String title = getString(R.string.workout_avgPulse_title);
		// A negative average pulse means none is recorded, so the value shows "-" with no diff. A
		// diff appears only when both workouts have a non-negative pulse, and a higher pulse is
		// green.
		float avgPulse = mWorkout.getSavedStat_avgPulse();
		String valueStr = null;
		String diffStr = null;
		int diffColor = -1;

        if (avgPulse >= 0) {
            valueStr = MyLib.getWLN(avgPulse);
            if (mPrevWorkout != null && mPrevWorkout.getSavedStat_avgPulse() >= 0) {
                float diff = mWorkout.getSavedStat_avgPulse() - mPrevWorkout.getSavedStat_avgPulse();
                diffStr = MyLib.getWLN(diff);
                if (diff > 0) {
                    diffStr = String.format("+%s", diffStr);
                    diffColor = ContextCompat.getColor(mApp, R.color.green);
                } else if (diff == 0) {
                    diffStr = "+0";
                    diffColor = ContextCompat.getColor(mApp, R.color.gray);
                } else if (diff < 0) {
                    diffColor = ContextCompat.getColor(mApp, R.color.red);
                }
            }
        } else {
            valueStr = "-";
        }
		fillAnySection(mVgPulseSection, title, valueStr, diffStr, diffColor, true, animOffset);
	}

	// Заполнение секции "Калории"
	private void fillCaloriesSection(long animOffset) {
		String title = getString(R.string.title_calories);
        // A negative calorie value means none is recorded; the handling mirrors the pulse section,
        // and more calories is green.
        float calories = mWorkout.getSavedStat_calories();
        String valueStr = null;
        String diffStr = null;
        int diffColor = -1;

        if (calories >= 0) {
            valueStr = MyLib.getWLN(calories);
            if (mPrevWorkout != null && mPrevWorkout.getSavedStat_calories() >= 0) {
                float diff = mWorkout.getSavedStat_calories() - mPrevWorkout.getSavedStat_calories();
                diffStr = MyLib.getWLN(diff);
                if (diff > 0) {
                    diffStr = String.format("+%s", diffStr);
                    diffColor = ContextCompat.getColor(mApp, R.color.green);
                } else if (diff == 0) {
                    diffStr = "+0";
                    diffColor = ContextCompat.getColor(mApp, R.color.gray);
                } else if (diff < 0) {
                    diffColor = ContextCompat.getColor(mApp, R.color.red);
                }
            }
        } else {
            valueStr = "-";
        }
		fillAnySection(mVgCaloriesSection, title, valueStr, diffStr, diffColor, false, animOffset);
	}

	private void fillAnySection(View section,
								String title,
								String value,
								String diff,
								int diffColor,
								boolean fromLeft,
								long animOffset) {
		TextView tvTitle = (TextView) section.findViewById(R.id.tv_title);
		TextView tvValue = (TextView) section.findViewById(R.id.tv_value);
		TextView tvDiff = (TextView) section.findViewById(R.id.tv_diff);

		// Only the duration, pulse and calories sections have listeners, so only their titles get
		// the right-arrow hint.
		if (section.hasOnClickListeners()) {
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_gray_18dp, 0);
		}
		tvTitle.setText(title);
		// A null value shows "-" and a null diff shows nothing.
		tvValue.setText(value == null ? "-" : value);
		tvDiff.setText(diff == null ? "" : diff);
		tvDiff.setTextColor(diffColor);

		// animation
		Animation anim = new TranslateAnimation(fromLeft ? -500 : 500, 0, 0, 0);
		anim.setDuration(500);
		anim.setStartOffset(animOffset);
		tvValue.startAnimation(anim);
		tvDiff.startAnimation(anim);
	}

    private void exportToGoogleFit() {
        // Connect first: a failed connection shows the error state. Otherwise the row shows
        // processing while the session is pushed, then done or error, with an isAdded check at
        // each async step.
        GoogleApiManager.get().fitConnect(mAct, connected -> {
            if (!isAdded()) {
                return;
            }

            if (!connected) {
                setBackupState(mTvFitState, STATE_ERROR);
                return;
            }

            setBackupState(mTvFitState, STATE_PROCESSING);
            GoogleApiManager.get().pushSessionToFit(mWorkout, pushed -> {
                if (!isAdded()) {
                    return;
                }
                setBackupState(mTvFitState, pushed ? STATE_DONE : STATE_ERROR);
            });
        });
    }

	private void backupToGoogleDrive(boolean needShowErrorDialog) {
        // A failed connection is an error without any dialog. needShowErrorDialog is true only for
        // a user tap, while the automatic run passes false.
        GoogleApiManager.get().driveConnect(mAct, connected -> {
            if (!isAdded()) {
                return;
            }

            if (!connected) {
                setBackupState(mTvDriveBackupState, STATE_ERROR);
                return;
            }

            setBackupState(mTvDriveBackupState, STATE_PROCESSING);
            BackupDbManager.get().backupToDriveAsync(GoogleApiManager.get().driveServiceHelper,
                    2, new ActionInterface() {
                        @Override
                        public void OnSuccess() {
                            // The skip counter is updated before the isAdded check, so it stays
                            // correct even if the user has left the screen.
                            resetBackupSkipAmount();

                            if (!isAdded()) {
                                return;
                            }
                            setBackupState(mTvDriveBackupState, STATE_DONE);
                        }

                        @Override
                        public void OnError(String errorMessage) {
                            increaseBackupSkipAmount();

                            if (!isAdded()) {
                                return;
                            }

                            setBackupState(mTvDriveBackupState, STATE_ERROR);
                            if (needShowErrorDialog) {
                                mAct.showErrorGoogleDriveDialog();
                            }
                        }
                    });
        });
	}

	// Делает локальное резервное копирование
	private void doLocalBackup() {
		setBackupState(mTvLocalBackupState, STATE_PROCESSING);
		new Thread(new Runnable() {
			// The outcome is kept in a field of the Runnable because the UI lambda below cannot
			// capture a local variable that is reassigned.
			boolean isError = false;

			@Override
			public void run() {
				try {
					BackupDbManager.get().doLocalBackup(2);
				} catch (Exception e) {
					Timber.e(e);
					isError = true;
				}

				// Checked before touching mAct. setBackupState repeats the check on the UI thread,
				// because detachment can happen in between.
				if (!isAdded()) {
					return;
				}
				mAct.runOnUiThread(() -> {
					if (isError) {
						setBackupState(mTvLocalBackupState, STATE_ERROR);
					} else {
						setBackupState(mTvLocalBackupState, STATE_DONE);
					}
				});
			}
		}).start();
	}

	private void shareLink(String link) {
		final Intent intent = IntentUtils.getSendMsgIntent(link);
		// The chooser opens only when checkIntent accepts the intent; otherwise the tap does
		// nothing.
		if (mAct.checkIntent(intent)) {
            startActivity(Intent.createChooser(intent, getString(R.string.action_shareLinkShort)));
        }
    }

	private void setBackupState(TextView tv, int state) {
		// Called from async callbacks, so it ignores updates once the fragment is detached.
		if (!isAdded()) {
			return;
		}

		// Processing and done disable the view so it cannot be tapped; configure and error leave
		// it enabled for a retry tap.
		switch (state) {
		case STATE_PROCESSING:
			tv.setEnabled(false);
			tv.setText(R.string.workout_exportInProcess_msg);
			tv.setTextColor(ContextCompat.getColor(mAct, R.color.gray));
			break;
		case STATE_NEED_SETTINGS:
			tv.setEnabled(true);
			tv.setText(R.string.workout_clickToConfigure_action);
			tv.setTextColor(ContextCompat.getColor(mAct, R.color.blue));
			break;
		case STATE_ERROR:
			tv.setEnabled(true);
			tv.setText(R.string.error_error);
			tv.setTextColor(ContextCompat.getColor(mAct, R.color.red));
			break;
		case STATE_DONE:
			tv.setEnabled(false);
			tv.setText(R.string.workout_exportDone_msg);
			tv.setTextColor(ContextCompat.getColor(mAct, R.color.green));
			break;
		}
	}

	/**
	 * Counts Drive backup failures since the last success; resetBackupSkipAmount sets it back to 0
	 * after a successful Drive backup.
	 */
	private void increaseBackupSkipAmount() {
		int amount = PrefManager.get().getInt("skippedBackupsAmount", 0);
		PrefManager.get().save("skippedBackupsAmount", amount + 1);
	}

	private void resetBackupSkipAmount() {
		PrefManager.get().save("skippedBackupsAmount",0);
	}

	private void showSetDurationDialog() {
		// The value is treated as milliseconds. An acceptable computed duration is offered with a
		// remark toast; otherwise the picker starts at one hour, 3,600,000 ms, which becomes 3600
		// s.
		long nowSeconds = mWorkout.getDurationByLastSet();
		if (Workout.isDurationAcceptable(nowSeconds)) {
			Toast.makeText(mAct, R.string.workout_timeCalcWayRemark_msg, Toast.LENGTH_LONG).show();
		} else {
			nowSeconds = TimeUnit.HOURS.toMillis(1);
		}
		int durationInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(nowSeconds);

		PickDurationFragment.Companion.newInstance(
			1,
			durationInSeconds,
			getString(R.string.workout_duration_title),
			null,
			new PickDurationFragment.DurationListener() {
				@Override
				public void onCleared() {
				}

				@Override
				public void onPicked(int pickedDurationInSeconds) {
					// Duration and intensity are refilled with offset 0, so their values animate
					// in immediately.
					mWorkout.setDuration(pickedDurationInSeconds);
					fillDurationSection(0);
					fillIntensitySection(0);
				}
			}
		).show(mAct.getSupportFragmentManager(), "dlg1");
	}

	private void showAvgPulseDialog() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct);
		builder.setTitle(R.string.workout_avgPulse_title);
		View v = View.inflate(mAct, R.layout.dialog_pulse, null);
		EditText etAvgPulse = (EditText) v.findViewById(R.id.et_avgPulse);
		CheckBox cbCalcCalories = (CheckBox) v.findViewById(R.id.cb_calcCalories);

		ExtensionsKt.applyDecimalFilter(etAvgPulse, false, 10,2);
		// A negative value means no pulse is recorded, and the field is left empty.
		float nowPulseInSeconds = mWorkout.getSavedStat_avgPulse();
		if (nowPulseInSeconds >= 0) {
            etAvgPulse.setText(MyLib.getWLN(nowPulseInSeconds));
        }
        etAvgPulse.requestFocus();

		builder.setView(v);
		builder.setNegativeButton(R.string.action_cancel, null);
		// The positive button gets a null listener here and its own handler in the OnShowListener,
		// so that handler decides when to dismiss.
		builder.setPositiveButton(R.string.action_ok, null);
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(dlgInterface -> {
            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                // Empty or unparsable input falls back to 0, which is stored as a recorded pulse
                // of 0 and shown as a value rather than "-".
                float pulse = 0;
                try {
                    pulse = Float.parseFloat(etAvgPulse.getText().toString());
                } catch (Exception e) {
                    // nothing
                }
                mWorkout.setAvgPulse(pulse);
                fillPulseSection(0);

                // Calories are derived from the new pulse before saveStatistic, so both values are
                // persisted in one save.
                if (cbCalcCalories.isChecked()) {
                    calcCaloriesIfPossible();
                }
                mWorkout.saveStatistic();
                dialog.dismiss();
            });
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the soft keyboard open for the focused input as soon as the dialog appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
	}

	private void showCaloriesDialog() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct);
		builder.setTitle(R.string.title_calories);
		View v = View.inflate(mAct, R.layout.dialog_calories, null);
		EditText etCalories = (EditText) v.findViewById(R.id.et_calories);
		CheckBox cbCalcAvgPulse = (CheckBox) v.findViewById(R.id.cb_calcAvgPulse);

		ExtensionsKt.applyDecimalFilter(etCalories, false, 10,2);
		float nowCalories = mWorkout.getSavedStat_calories();
		if (nowCalories >= 0) {
            etCalories.setText(MyLib.getWLN(nowCalories));
        }
        etCalories.requestFocus();

		builder.setView(v);
		builder.setNegativeButton(R.string.action_cancel, null);
		builder.setPositiveButton(R.string.action_ok, null);
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(dlgInterface -> {
            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                // As in the pulse dialog, bad input becomes 0 calories, and the derived pulse is
                // set before the single saveStatistic call.
                float calories = 0;
                try {
                    calories = Float.parseFloat(etCalories.getText().toString());
                } catch (Exception e) {
                    // nothing
                }
                mWorkout.setCalories(calories);
                fillCaloriesSection(0);

                if (cbCalcAvgPulse.isChecked()) {
                    calcAvgPulseIfPossible();
                }
                mWorkout.saveStatistic();
                dialog.dismiss();
            });
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
	}

	private void calcCaloriesIfPossible() {
		// The checks run in order: body weight around the workout start (queried with a one-day
		// span), then duration, then a recorded pulse. The first missing input shows its toast and
		// leaves calories unchanged.
		float weight = BParamManager.get().getBodyWeightOnTime(
			mWorkout.startDateTime, TimeUnit.DAYS.toMillis(1));
		if (weight <= 0) {
			Toast.makeText(mAct, R.string.workout_noWeightForCalories_error, Toast.LENGTH_LONG).show();
			return;
		}
		if (! Workout.isDurationAcceptable(mWorkout.getResultDuration())) {
			Toast.makeText(mAct, R.string.workout_noDurationForCalories_error, Toast.LENGTH_LONG).show();
			return;
		}
		float pulse = mWorkout.getSavedStat_avgPulse();
		if (pulse < 0) {
			Toast.makeText(mAct, R.string.workout_noPulseForCalories_error, Toast.LENGTH_LONG).show();
			return;
		}
		// Minutes are truncated, so 59 min 59 s counts as 59. The result is rounded to a whole
		// number, for example 412.6 becomes 413.
		long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(mWorkout.getResultDuration());
		float gramCalories = CalcHelper.getBurnedCalories(weight, pulse, durationInMinutes);

		int caloriesInKCal = Math.round(gramCalories);
		mWorkout.setCalories(caloriesInKCal);
		fillCaloriesSection(0);
	}

	private void calcAvgPulseIfPossible() {
		// Mirrors calcCaloriesIfPossible with weight, duration and recorded calories as inputs;
		// each missing input shows its own toast and leaves the pulse unchanged.
		float weight = BParamManager.get().getBodyWeightOnTime(
			mWorkout.startDateTime, TimeUnit.DAYS.toMillis(1));
		if (weight <= 0) {
			Toast.makeText(mAct, R.string.workout_noWeightForPulse_error, Toast.LENGTH_LONG).show();
			return;
		}
		if (! Workout.isDurationAcceptable(mWorkout.getResultDuration())) {
			Toast.makeText(mAct, R.string.workout_noDurationForPulse_error, Toast.LENGTH_LONG).show();
			return;
		}
		float calories = mWorkout.getSavedStat_calories();
		if (calories < 0) {
			Toast.makeText(mAct, R.string.workout_noCaloriesForPulse_error, Toast.LENGTH_LONG).show();
			return;
		}
		long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(mWorkout.getResultDuration());
		float pulse = CalcHelper.getAvgPulse(weight, calories, durationInMinutes);

		int pulseRounded = Math.round(pulse);
		// A rounded pulse above 220, for example 221, is rejected with a toast and the stored
		// pulse is left untouched.
		if (pulseRounded > 220) {
			Toast.makeText(mAct, R.string.workout_pulseIsTooMuch_error, Toast.LENGTH_LONG).show();
			return;
		}
		mWorkout.setAvgPulse(pulseRounded);
		fillPulseSection(0);
	}
}
