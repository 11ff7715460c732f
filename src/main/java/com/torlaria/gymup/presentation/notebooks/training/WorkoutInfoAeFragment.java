/*
 * Shows a form for adding a new workout or editing an existing one, including its start time,
 * program/day landmark, data input mode, name, colour label and optional body weight. onCreateView
 * reads the arguments, loads the workout, clone source and day, guesses a landmark and a mode,
 * fills the views, then calls setListeners. onActivityResult updates the chosen program and day
 * after the picker screens return. The save button copies the form into mWorkout and either adds
 * it (with exercises and an optional body-weight record) or saves it, then notifies the
 * WorkoutListener. mCalendar, mIsNow, mChosenProgram, mChosenDay, mDataInputType and mWorkout are
 * shared by all of these steps.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.TooltipManager;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment;
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.notebooks.NotebookActivity;
import com.torlaria.gymup.presentation.notebooks.program.DayActivity;
import com.torlaria.gymup.presentation.notebooks.program.ProgramActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WorkoutInfoAeFragment extends MyFragment {
	/**
	 * PLANNING marks the workout as active-planned on save and is limited for new workouts by
	 * isPlanningAllowed. INPUTTING shows the duration section and sets a finish time on add.
	 * PERFORMING triggers the ActiveWorkoutManager calls after add.
	 */
	private enum DataInputType {
		INPUTTING, PERFORMING, PLANNING
	}
	/**
	 * Keys for the four long arguments; onCreateView reads each with a default of -1, meaning "not
	 * given".
	 */
	private final static String ARGUMENT_WORKOUT_ID = "training_id";
	private final static String ARGUMENT_WORKOUT_ID_CLONED = "training_id_cloned";
	private final static String ARGUMENT_START_DATE = "startDate";
	private final static String ARGUMENT_DAY_ID = "dayId";
	/**
	 * Request codes that onActivityResult uses to tell the program picker from the day picker.
	 */
	private final int REQUEST_PROGRAM = 1;
	private final int REQUEST_DAY = 2;
	/**
	 * Holds the chosen start date and time. While mIsNow is true the user has picked nothing, so
	 * the pickers open at the current time and saving uses the time of the click.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	private boolean mIsNow = true;
	private Workout mWorkout, mWorkoutCloned;
	private DataInputType mDataInputType;
	/**
	 * Stored in milliseconds and used only when INPUTTING to derive finishDateTime; the duration
	 * picker works in whole seconds.
	 */
	private long mDuration = TimeUnit.HOURS.toMillis(1L);
	private Program mChosenProgram;
	private Day mChosenDay;
	private WorkoutListener mWorkoutListener;

	private MaterialButton mBtnMainAction;
	private TextView mTvDate, mTvTime, mTvProgramDescription, mTvProgramName, mTvProgramComment, mTvDayName, mTvDayDescription, mTvDayComment, mTvDuration, mTvVisualLabel;
	private ImageView mIvProgramTooltip, mIvShowProgramInfo, mIvShowDayInfo, mIvDataInputTypeTooltip, mIvVisualLabelTooltip;
	private LinearLayout mLlProgramSection, mLlProgram, mLlDay, mLlDurationSection;
	private RadioButton mRbLandmark, mRbNoLandmark, mRbInputting, mRbPerforming, mRbPlanning;
	private EditText mEtName, mEtBodyWeight;

	/**
	 * @param trainingId it's greater then -1 if edit training is open. Otherwise (new training) it's -1.
	 */
	public static WorkoutInfoAeFragment newInstance(long trainingId, long trainingId_cloned, long startDate, long dayId) {
		// Each value is stored even when it is -1; onCreateView then treats -1 as absent, so
		// passing every value as -1 yields a blank new workout.
		Bundle args = new Bundle();
		args.putLong(ARGUMENT_WORKOUT_ID, trainingId);
		args.putLong(ARGUMENT_WORKOUT_ID_CLONED, trainingId_cloned);
		args.putLong(ARGUMENT_START_DATE, startDate);
		args.putLong(ARGUMENT_DAY_ID, dayId);

		WorkoutInfoAeFragment fragment = new WorkoutInfoAeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workout_ae, container, false);

		// Defaults for the case where no arguments bundle exists, so the screen behaves as a new
		// workout with no clone, preset date or day.
		long workoutId = -1;
		long workoutId_cloned = -1;
		long startDate = -1;
		long dayId = -1;
		if (getArguments() != null) {
			workoutId = getArguments().getLong(ARGUMENT_WORKOUT_ID, -1);
			workoutId_cloned = getArguments().getLong(ARGUMENT_WORKOUT_ID_CLONED, -1);
			startDate = getArguments().getLong(ARGUMENT_START_DATE, -1);
			dayId = getArguments().getLong(ARGUMENT_DAY_ID, -1);
		}

		// init data: workout, workoutCloned, chosenDay, chosenProgram
		try {
			// If any given id no longer resolves, the whole screen is abandoned through
			// handleNoEntityException and no view is built.
			if (workoutId != -1) { // edit training
				mWorkout = new Workout(workoutId);
			}
			if (workoutId_cloned != -1) { // some training is copying
				mWorkoutCloned = new Workout(workoutId_cloned);
			}
			if (dayId != -1) { // day is chosen
				mChosenDay = new Day(dayId);
			}
		} catch (NoEntityException e) {
			Timber.e(e);
			mAct.handleNoEntityException();
			// Returning before setListeners leaves every view unbound; nothing below this point
			// runs.
			return null;
		}

		// init interface
		mTvDate = view.findViewById(R.id.tv_date);
		mTvTime = view.findViewById(R.id.tv_time);
		mIvProgramTooltip = view.findViewById(R.id.iv_programTooltip);
		mRbLandmark = view.findViewById(R.id.rb_landmark);
		mRbNoLandmark = view.findViewById(R.id.rb_noLandmark);
		mLlProgramSection = view.findViewById(R.id.ll_programSection);
		TextView tvDayIsNotExistsMsg = view.findViewById(R.id.tv_dayIsNotExistsMsg);
		mLlProgram = view.findViewById(R.id.ll_program);
		mTvProgramName = view.findViewById(R.id.tv_programName);
		mTvProgramDescription = view.findViewById(R.id.tv_programDescription);
		mTvProgramComment = view.findViewById(R.id.tv_programComment);
		mIvShowProgramInfo = view.findViewById(R.id.iv_showProgramInfo);
		mLlDay = view.findViewById(R.id.ll_day);
		mTvDayName = view.findViewById(R.id.tv_dayName);
		mTvDayDescription = view.findViewById(R.id.tv_dayDescription);
		mTvDayComment = view.findViewById(R.id.tv_dayComment);
		mIvShowDayInfo = view.findViewById(R.id.iv_showDayInfo);
		TextView tvExercisesPriorityMsg = view.findViewById(R.id.tv_exercisesPriorityMsg);
		mIvDataInputTypeTooltip = view.findViewById(R.id.iv_dataInputTypeTooltip);
		mRbInputting = view.findViewById(R.id.rb_inputting);
		mRbPerforming = view.findViewById(R.id.rb_performing);
		mRbPlanning = view.findViewById(R.id.rb_planning);
		mLlDurationSection = view.findViewById(R.id.ll_durationSection);
		mTvDuration = view.findViewById(R.id.tv_duration);
		mEtName = view.findViewById(R.id.et_name);
		mIvVisualLabelTooltip = view.findViewById(R.id.iv_visualLabelTooltip);
		mTvVisualLabel = view.findViewById(R.id.tv_visualLabel);
		LinearLayout llBodyWeightSection = view.findViewById(R.id.ll_bodyWeightSection);
		mEtBodyWeight = view.findViewById(R.id.et_bodyWeight);
		mBtnMainAction = view.findViewById(R.id.btn_mainAction);

		// read settings
		boolean isFixBodyWeightInTrainingDialog = PrefManager.get().getBoolean("isFixBodyWeightInTrainingDialog", false);

		// decide to search landmark
		boolean doSearchLandmark;

		// init interface
		tvDayIsNotExistsMsg.setVisibility(View.GONE);
		tvExercisesPriorityMsg.setVisibility(View.GONE);
		llBodyWeightSection.setVisibility(View.GONE);

		// set suitable data depending on passed params
		if (mWorkout != null) { // edit training
			// Editing keeps the stored start time; mIsNow becomes false so saving does not replace
			// it with the current time.
			mCalendar.setTimeInMillis(mWorkout.startDateTime);
			mIsNow = false;

			doSearchLandmark = false;

			// A day_id of -1 marks a workout saved without a landmark.
			if (mWorkout.day_id == -1) { // no landmark
				mChosenProgram = null;
				mChosenDay = null;
			} else {
				// If the stored day was deleted, the stored landmark text is shown in a warning
				// and the workout falls back to having no landmark.
				try {
					mChosenDay = new Day(mWorkout.day_id);
					mChosenProgram = new Program(mChosenDay.program_id);
				} catch (NoEntityException e) {
					Timber.e(e);
					tvDayIsNotExistsMsg.setVisibility(View.VISIBLE);
					tvDayIsNotExistsMsg.setText(String.format(getString(R.string.workout_noDay_msg), mWorkout.landmark));
					mChosenProgram = null;
					mChosenDay = null;
				}
			}
		} else { // new training
			// From here on, mWorkout._id == -1 is what the rest of the fragment uses to tell an
			// unsaved workout from an edited one.
			mWorkout = new Workout();

			// set date and time saved
			if (startDate != -1) {
				mCalendar.setTimeInMillis(startDate);
				mIsNow = false;
			}

			doSearchLandmark = true; // can override at another steps

			// Only the name is copied now; the exercises are copied from mWorkoutCloned at save.
			// The clone's day becomes the landmark if it still exists, and automatic landmark
			// search is turned off so it cannot override the copy.
			if (mWorkoutCloned != null) { // copying training
				mWorkout.name = mWorkoutCloned.name;

				mChosenProgram = null;
				mChosenDay = null;

				if (mWorkoutCloned.isLandmarkExists()) {
					try {
						mChosenDay = new Day(mWorkoutCloned.day_id);
						mChosenProgram = mChosenDay.getOwner();
					} catch (NoEntityException e) {
						Timber.e(e);
						tvDayIsNotExistsMsg.setVisibility(View.VISIBLE);
						tvDayIsNotExistsMsg.setText(String.format(getString(R.string.workout_noDay_msg), mWorkoutCloned.landmark));
					}
				}

				tvExercisesPriorityMsg.setVisibility(View.VISIBLE);
				doSearchLandmark = false;
			} else if (dayId != -1) { // day is passed
				// mChosenDay is not null here, because a failing dayId already returned in the try
				// block above.
				mChosenProgram = mChosenDay.getOwner();
				doSearchLandmark = false;
			}

			// The body-weight field is offered only for new workouts, and only when the preference
			// is on.
			if (isFixBodyWeightInTrainingDialog) {
				llBodyWeightSection.setVisibility(View.VISIBLE);
			}
		}

		updateDateTime();

		// The landmark is searched before the radio buttons are set, so a guessed program makes
		// "landmark" the checked option.
		if (doSearchLandmark) {
			searchLandmark();
		}
		if (mChosenProgram == null) {
			mRbNoLandmark.setChecked(true);
			mLlProgramSection.setVisibility(View.GONE);
		} else { // if chosen exists
			mRbLandmark.setChecked(true);
			mLlProgramSection.setVisibility(View.VISIBLE);
		}
		// For a new workout this may also copy the day's colour into mWorkout.color, which is why
		// updateVisualLabel runs afterwards.
		updateLandmarkViews();

		// needAnimate is false, so even for an edited workout the computed mode is applied
		// silently and without animation.
		updateDataInputTypeAndDependencies(searchDataInputType(), false);

		updateName();
		updateVisualLabel();
		ExtensionsKt.applyDecimalFilter(mEtBodyWeight, false, 10, 2);
		// Whether a workout id was passed decides whether the save button adds or saves.
		setListeners(workoutId == -1);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When data is null or has no id, as happens if the picker is cancelled, the current id is
		// reused and reloaded. For example, cancelling with program 5 chosen keeps program 5 and
		// picks up any edits made to it meanwhile.
		super.onActivityResult(requestCode, resultCode, data);
		long programId, dayId;
		switch (requestCode) {
			case REQUEST_PROGRAM:
				programId = data != null ? data.getLongExtra("program_id", -1) : -1;
				if (programId == -1 && mChosenProgram != null) {
					programId = mChosenProgram._id;
				}

				if (programId != -1) {
					try {
						mChosenProgram = new Program(programId);
					} catch (Exception e) {
						Timber.e(e);
						mChosenProgram = null;
					}
				} else {
					mChosenProgram = null;
				}
				// The current day survives only if it belongs to the newly chosen program;
				// otherwise it is cleared so that searchLandmark can fill it from that program.
				if (mChosenProgram != null && mChosenDay != null && mChosenProgram._id == mChosenDay.program_id) {
					try {
						mChosenDay = new Day(mChosenDay._id);
					} catch (Exception e) {
						Timber.e(e);
						mChosenDay = null;
					}
				} else {
					mChosenDay = null;
				}
				// With a program and no day set, searchLandmark asks the program for its next day;
				// with a day kept, it resets the program to that day's owner.
				searchLandmark();
				updateLandmarkViews();
				break;
			case REQUEST_DAY:
				// Unlike the program branch, no landmark search follows, so a missing day leaves
				// the program reloaded and the day unset.
				dayId = data != null ? data.getLongExtra("day_id", -1) : -1;
				if (dayId == -1 && mChosenDay != null) {
					dayId = mChosenDay._id;
				}
				if (dayId != -1) {
					try {
						mChosenDay = new Day(dayId);
					} catch (Exception e) {
						Timber.e(e);
						mChosenDay = null;
					}
				} else {
					mChosenDay = null;
				}
				if (mChosenDay == null) {
					if (mChosenProgram != null) {
						try {
							mChosenProgram = new Program(mChosenProgram._id);
						} catch (Exception e) {
							Timber.e(e);
							mChosenProgram = null;
						}
					}
				} else {
					mChosenProgram = mChosenDay.getOwner();
				}
				updateLandmarkViews();
				break;
		}
	}

	public void setWorkoutListener(WorkoutListener workoutListener) {
		mWorkoutListener = workoutListener;
	}

	private void setListeners(boolean isNew) {
		// openDate picker
		mTvDate.setOnClickListener(v -> {
			// Only for an unsaved workout does a new date recompute the mode. For example, picking
			// a date far enough in the past switches the mode to INPUTTING, and a future date
			// switches it to PLANNING.
			DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				mIsNow = false;
				updateDateTime();
				if (mWorkout._id == -1) {
					updateDataInputTypeAndDependencies(searchDataInputType(), true);
				}
			};

			// Refreshing the calendar first makes the dialog open on the current date rather than
			// the moment the screen was built.
			if (mIsNow) {
				mCalendar.setTimeInMillis(System.currentTimeMillis());
			}
			new DatePickerDialog(mAct, dateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
		});

		// openTime picker
		mTvTime.setOnClickListener(v -> {
			TimePickerDialog.OnTimeSetListener timeSetListener = (view, hourOfDay, minute) -> {
				mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mCalendar.set(Calendar.MINUTE, minute);
				mIsNow = false;
				updateDateTime();
				// Same rule as the date picker: only unsaved workouts change mode when the time
				// moves.
				if (mWorkout._id == -1) {
					updateDataInputTypeAndDependencies(searchDataInputType(), true);
				}
			};
			if (mIsNow) {
				mCalendar.setTimeInMillis(System.currentTimeMillis());
			}
			new TimePickerDialog(mAct, timeSetListener, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true).show();
		});

		mIvProgramTooltip.setOnClickListener(v -> TooltipManager.INSTANCE.showCommonTooltip(mAct, v, R.string.workout_program_tooltip, "workout_program"));

		// These radio buttons only expand or collapse the section; choosing "no landmark" keeps
		// mChosenProgram, and the save handler decides by which button is checked.
		mRbLandmark.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) MyLib.expand(mLlProgramSection);
		});

		mRbNoLandmark.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) MyLib.collapse(mLlProgramSection);
		});

		//  Choose program
		mLlProgram.setOnClickListener(v -> startActivityForResult(NotebookActivity.getStartIntent_choosing(mAct, NotebookActivity.NOTEBOOK_ID_PROGRAMS), REQUEST_PROGRAM));

		// Show program info
		mIvShowProgramInfo.setOnClickListener(v -> {
			if (mChosenProgram == null) return;

			startActivity(ProgramActivity.getIntent(mAct, mChosenProgram._id, 0));
		});

		// Choose day
		mLlDay.setOnClickListener(v -> {
			// A day can only be picked inside a chosen program; without one the tap is ignored.
			if (mChosenProgram == null) return;

			startActivityForResult(ProgramActivity.getIntent(mAct, mChosenProgram._id, 2), REQUEST_DAY);
		});

		// Show day info
		mIvShowDayInfo.setOnClickListener(v -> {
			if (mChosenDay == null) return;

			startActivity(DayActivity.getIntent(mAct, mChosenDay._id, 0));
		});

		// DataInputType info
		mIvDataInputTypeTooltip.setOnClickListener(v -> TooltipManager.INSTANCE.showCommonTooltip(mAct, v, R.string.workout_inputType_tooltip, "workout_dataInputMode"));

		// Select DataInputType
		mRbInputting.setOnClickListener(v -> updateDataInputTypeAndDependencies(DataInputType.INPUTTING, true));
		// These pass needAnimate true, so for an existing workout the choice is refused with a
		// toast and the radio button snaps back to the stored mode.
		mRbPerforming.setOnClickListener(v -> updateDataInputTypeAndDependencies(DataInputType.PERFORMING, true));
		mRbPlanning.setOnClickListener(v -> updateDataInputTypeAndDependencies(DataInputType.PLANNING, true));

		// Duration picker
		mTvDuration.setOnClickListener(v -> PickDurationFragment.Companion.newInstance(1,
				(int)(mDuration / 1000), getString(R.string.exercise_warmupRest_title), null,
				new PickDurationFragment.DurationListener() {
					@Override
					public void onPicked(int duration) {
						// The picker returns seconds, so 5400 becomes 5,400,000 ms, i.e. 1.5
						// hours. The 1000L keeps the multiplication in long arithmetic.
						mDuration = duration * 1000L;
						updateDurationSection(false);
					}
					@Override
					public void onCleared() { }
				}).show(mAct.getSupportFragmentManager(), "dlg1"));

		// VisualLabel info
		mIvVisualLabelTooltip.setOnClickListener(v -> TooltipManager.INSTANCE.showCommonTooltip(mAct, v, R.string.workout_visualLabel_tooltip, "workout_visualLabel"));

		// Save training
		mBtnMainAction.setOnClickListener(v -> {
			// Validation runs before anything is written to mWorkout, so a rejected click leaves
			// the workout untouched.
			if (mRbLandmark.isChecked() && (mChosenProgram == null)) {
				Toast.makeText(mAct, R.string.workout_programNotSet_error, Toast.LENGTH_LONG).show();
				return;
			}
			if (mRbLandmark.isChecked() && (mChosenDay == null)) {
				Toast.makeText(mAct, R.string.workout_dayIsNotSet_error, Toast.LENGTH_LONG).show();
				return;
			}

			// The planned-workout limit applies only when creating, not when editing an already
			// planned workout.
			if (mDataInputType == DataInputType.PLANNING && mWorkout._id == -1 && !isPlanningAllowed()) {
				showRestrictionDialog();
				return;
			}

			mWorkout.setAsActivePlanned(mDataInputType == DataInputType.PLANNING);
			// A time never picked by the user is fixed to the moment of saving.
			if (mIsNow) {
				mCalendar.setTimeInMillis(System.currentTimeMillis());
			}
			mWorkout.startDateTime = mCalendar.getTimeInMillis();

			// The program check above ensures mChosenProgram is set here. The landmark reads as
			// day then program, e.g. "Legs. Split A".
			if (mRbLandmark.isChecked() && mChosenDay != null) {
				mWorkout.day_id = mChosenDay._id;
				mWorkout.landmark = mChosenDay.name + ". " + mChosenProgram.name;
			} else {
				mWorkout.day_id = -1;
				mWorkout.landmark = null;
			}

			mWorkout.name = mEtName.getText().toString();

			if (isNew) { // new workout
				// Only a workout entered after the fact gets a finish time, derived from start
				// plus mDuration; e.g. start 18:00 with the default one hour gives 19:00.
				if (mDataInputType == DataInputType.INPUTTING) {
					mWorkout.finishDateTime = mWorkout.startDateTime + mDuration;
				}

				// Exercises are attached after the add, and a clone source takes precedence over
				// the day's exercise list. getDay relies on the day_id set just above.
				WorkoutManager.get().addWorkout(mWorkout);

				if (mWorkoutCloned == null) { // day
					Day day = mWorkout.getDay();
					if (day != null) {
						mWorkout.addExercisesByDay(day);
					}
				} else {
					mWorkout.addExercisesByWorkout(mWorkoutCloned);
				}

				// An empty field records nothing; text that fails to parse is stored as 0. The
				// record's time matches the workout start.
				if (!mEtBodyWeight.getText().toString().equals("")) {
					BParam bp = new BParam();
					bp.fixDateTime = mWorkout.startDateTime;
					bp.thBParamId = 1L;

					try {
						bp.size = Float.parseFloat(mEtBodyWeight.getText().toString());
					} catch (Exception e) {
						bp.size = 0f;
					}

					bp.comment = getString(R.string.workout_fixedBeforeTraining_msg);
					BParamManager.get().addBParam(bp);
				}

				if (mWorkoutListener != null) {
					mWorkoutListener.onWorkoutAdded(mWorkout);
				}
				// For PERFORMING, the ActiveWorkoutManager calls run after the listener has been
				// told about the new workout.
				if (mDataInputType == DataInputType.PERFORMING) {
					// launch workout
					ActiveWorkoutManager.INSTANCE.updateAllAsync();
					ActiveWorkoutManager.INSTANCE.checkVolumeBeforeWorkout();
				}
			} else { // edited workout
				// Editing only saves the fields set above; no exercises, body weight or
				// active-workout calls are involved.
				mWorkout.save();
				if (mWorkoutListener != null) {
					mWorkoutListener.onWorkoutEdited(mWorkout);
				}
			}
		});

		// Choose label of Workout
		mTvVisualLabel.setOnClickListener(v -> {
			PickColorFragment.ColorListener listener = new PickColorFragment.ColorListener() {
				@Override
				public void onPicked(int chosenColor) {
					mWorkout.color = chosenColor;
					updateVisualLabel();
				}
				@Override
				public void onCleared() {
					// Clearing stores -1, which updateVisualLabel renders as an empty label.
					mWorkout.color = -1;
					updateVisualLabel();
				}
			};
			PickColorFragment.Companion.newInstance(mWorkout.color, listener).show(mAct.getSupportFragmentManager(), "dlg1");
		});
	}

	private boolean isPlanningAllowed() {
		// Full access skips the limit. Otherwise the count of unused planned workouts must stay
		// below the configured maximum; with a maximum of 3 and 3 already unused, planning is
		// refused.
		if (mApp.isFullAccess()) return true;
		return WorkoutManager.get().getNotUsedPlannedWorkoutsAmount() < ConfigManager.INSTANCE.getMaxIdlePlannedWorkouts();
	}

	/**
	 * Method searches landmarkDay and landmarkProgram.
	 * If mChosenDay is set, its program is taken; if only mChosenProgram is set, its next day is taken.
	 * Otherwise the landmark is derived from the last started workout or the last program.
	 */
	private void searchLandmark() {
		// A chosen day or program always wins over history. If the last started workout has no
		// landmark, or its day or program no longer loads, nothing is chosen and the landmark is
		// left empty.
		if (mChosenDay != null) {
			mChosenProgram = mChosenDay.getOwner();
			return;
		}
		if (mChosenProgram != null) {
			mChosenDay = mChosenProgram.getNextDaySmart();
			return;
		}

		// if program and day are not set
		Workout lastWorkout = WorkoutManager.get().getLastStartedWorkout();
		if (lastWorkout != null) {
			// if last started workout has a landmark
			if (lastWorkout.day_id != -1) {
				Day lastDay = null;
				try {
					lastDay = new Day(lastWorkout.day_id);
					mChosenProgram = new Program(lastDay.program_id);
				} catch (NoEntityException e) {
					Timber.e(e);
				}
				if (mChosenProgram != null) { // program of last training exists
					mChosenDay = mChosenProgram.getNextDay(lastDay);
					// Past the program's final day, the search wraps around to the first day.
					if (mChosenDay == null) { // if user is on last day
						mChosenDay = mChosenProgram.getFirstDay();
					}
				}
			}
		} else { // no started workouts yet
			if (mChosenDay == null) { // take the last program
				mChosenProgram = ProgramManager.get().getLastProgram();
				if (mChosenProgram != null) {
					mChosenDay = mChosenProgram.getFirstDay();
				}
			}
		}
	}

	/**
	 * Keeps the rule that a day is never shown without its program: a missing program clears
	 * mChosenDay as well.
	 */
	private void updateLandmarkViews() {
		// hide all fields
		mTvProgramDescription.setVisibility(View.GONE);
		mIvShowProgramInfo.setVisibility(View.GONE);
		mTvProgramComment.setVisibility(View.GONE);

		mTvDayDescription.setVisibility(View.GONE);
		mTvDayComment.setVisibility(View.GONE);
		mIvShowDayInfo.setVisibility(View.GONE);

		if (mChosenProgram == null) {
			mTvProgramName.setText(R.string.workout_programIsNotSet_msg);

			mChosenDay = null;
			mTvDayName.setText(R.string.workout_dayIsNotSet_msg);
			return;
		}

		mTvProgramName.setText(MyLib.getDotVal(mChosenProgram.color, mChosenProgram.name));
		mIvShowProgramInfo.setVisibility(View.VISIBLE);
		if (mChosenProgram.description != null) {
			mTvProgramDescription.setVisibility(View.VISIBLE);
			mTvProgramDescription.setText(mChosenProgram.description);
		}
		if (mChosenProgram.comment != null) {
			mTvProgramComment.setVisibility(View.VISIBLE);
			mTvProgramComment.setText(mChosenProgram.comment);
		}

		if (mChosenDay == null) {
			mTvDayName.setText(R.string.workout_dayIsNotSet_msg);
			return;
		}

		mIvShowDayInfo.setVisibility(View.VISIBLE);
		mTvDayName.setText(MyLib.getDotVal(mChosenDay.color, mChosenDay.name));
		if (mChosenDay.description != null) {
			mTvDayDescription.setVisibility(View.VISIBLE);
			mTvDayDescription.setText(mChosenDay.description);
		}
		if (mChosenDay.comment != null) {
			mTvDayComment.setVisibility(View.VISIBLE);
			mTvDayComment.setText(mChosenDay.comment);
		}
		// For an unsaved workout, each call overwrites the colour label with the chosen day's
		// colour, including one picked earlier by hand.
		if (mWorkout._id == -1) {
			mWorkout.color = mChosenDay.color;
		}
		updateVisualLabel();
	}

	private DataInputType searchDataInputType() {
		// The time-based guesses apply only to unsaved workouts. A start older than
		// MAX_WORKOUT_DURATION means entering a finished workout, and a future start means
		// planning. Otherwise the mode comes from the workout's own state.
		if (mWorkout._id == -1) {
			if (System.currentTimeMillis() - mCalendar.getTimeInMillis() > Workout.MAX_WORKOUT_DURATION) { // need to input
				return DataInputType.INPUTTING;
			} else if (mCalendar.getTimeInMillis() > System.currentTimeMillis()) { // need to plan
				return DataInputType.PLANNING;
			}
		}

		Workout.WorkoutState state = mWorkout.getState();
		if (state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
			return DataInputType.INPUTTING;
		}
		if (state == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED
				|| state == Workout.WorkoutState.WORKOUT_PLANNED_AND_USED) {
			return DataInputType.PLANNING;
		}
		return DataInputType.PERFORMING;
	}

	private void updateDataInputTypeAndDependencies(DataInputType type, boolean needAnimate) {
		// A user-driven change on a saved workout is refused, and the radio buttons below are
		// re-checked to match the unchanged mode.
		if (needAnimate && mWorkout._id != -1) {
			Toast.makeText(mAct, R.string.workout_changeMode_error, Toast.LENGTH_SHORT).show();
		} else {
			mDataInputType = type;
		}
		switch (mDataInputType) {
			case INPUTTING:
				mRbInputting.setChecked(true);
				break;
			case PERFORMING:
				mRbPerforming.setChecked(true);
				break;
			case PLANNING:
				mRbPlanning.setChecked(true);
				break;
		}
		// The duration section and button text both depend on mDataInputType, so they are
		// refreshed after every mode change.
		updateDurationSection(needAnimate);
		updateActionButton();
	}

	private void updateDurationSection(boolean needAnimate) {
		if (mDataInputType == DataInputType.INPUTTING) {
			mTvDuration.setText(DateUtils.getSmartFormattedTimeByMillis(mDuration));
			// The early returns keep an expand or collapse animation from replaying on a section
			// already in its target state.
			if (mLlDurationSection.getVisibility() == View.VISIBLE) {
				return;
			}
			if (needAnimate) {
				MyLib.expand(mLlDurationSection);
			} else {
				mLlDurationSection.setVisibility(View.VISIBLE);
			}
		} else {
			if (mLlDurationSection.getVisibility() == View.GONE) {
				return;
			}
			if (needAnimate) {
				MyLib.collapse(mLlDurationSection);
			} else {
				mLlDurationSection.setVisibility(View.GONE);
			}
		}
	}

	private void updateName() {
		// A null or empty name is shown as an empty field.
		mEtName.setText(TextUtils.isEmpty(mWorkout.name) ? "" : mWorkout.name);
	}

	private void updateVisualLabel() {
		mTvVisualLabel.setText(mWorkout.color == -1 ? "" : MyLib.getColoredDot(mWorkout.color));
	}

	private void updateActionButton() {
		// Saved workouts always show a plain save label whatever the mode.
		if (mWorkout._id != -1) { // workout exists
			mBtnMainAction.setText(R.string.action_save);
			return;
		}
		switch (mDataInputType) {
			case INPUTTING:
				mBtnMainAction.setText(R.string.workout_input_action);
				break;
			case PERFORMING:
				mBtnMainAction.setText(R.string.workout_start_action);
				break;
			case PLANNING:
				mBtnMainAction.setText(R.string.workout_plan_action);
				break;
		}
	}

	private void showRestrictionDialog() {
		new MaterialAlertDialogBuilder(mAct)
				.setTitle(R.string.title_unavailable)
				.setMessage(R.string.workout_restriction_msg)
				.setNeutralButton(R.string.action_close, null)
				.setPositiveButton(R.string.action_details, (dialog, which) -> mAct.onLimitationDetails("startBuyAct_planWorkout"))
				.show();
	}

	private void updateDateTime() {
		// While mIsNow is set, fixed "today" and "now" labels are shown instead of the calendar's
		// contents.
		if (mIsNow) {
			mTvDate.setText(R.string.title_today);
			mTvTime.setText(R.string.workout_now_msg);
		} else {
			String dateStr;
			// A picked date on the current day still reads as "today", with the actual time shown
			// next to it.
			if (android.text.format.DateUtils.isToday(mCalendar.getTimeInMillis())) {
				dateStr = getString(R.string.title_today);
			} else {
				dateStr = DateUtils.getMyDate3(mAct, mCalendar.getTimeInMillis());
			}

			mTvDate.setText(dateStr);

			String timeStr = DateUtils.getMyTime(mAct, mCalendar.getTimeInMillis());
			mTvTime.setText(timeStr);
		}
	}

	/**
	 * The host registers this through setWorkoutListener; it is called only after a successful add
	 * or save, and a null listener is skipped.
	 */
	public interface WorkoutListener {
		void onWorkoutAdded(Workout workout);
		void onWorkoutEdited(Workout workout);
	}
}
