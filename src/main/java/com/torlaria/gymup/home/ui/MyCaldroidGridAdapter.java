/*
 * Draws each day cell of the Caldroid month grid with small indicator icons for what is recorded
 * on that date. getView inflates or reuses an item_calendar cell, styles the day text through the
 * inherited customizeTextView, then setIndicators hides every icon and shows those the day's
 * MyCaldroidItem calls for. Items come from the static sItemsMap, keyed by the day's start in
 * milliseconds in the default time zone, and the tint rule from the static sCalendarMode; every
 * adapter instance reads the same two, at the moment a cell is drawn. Up to three workouts get an
 * icon each, bare or inside a tinted circle depending on their state.
 */
package com.torlaria.gymup.home.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.view.MySwitcher;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.home.model.MyCaldroidItem;
import com.torlaria.gymup.program.model.Day;
import com.torlaria.gymup.program.model.Program;
import com.torlaria.gymup.training.model.Workout;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MyCaldroidGridAdapter extends CaldroidGridAdapter {
    /**
     * Values for sCalendarMode, choosing what colors a workout indicator: effort (circle icons
     * only), the workout's own color, its day's color, or its program's color.
     */
    public static final int CALENDAR_MODE_EFFORT_COLOR = 1;
    public static final int CALENDAR_MODE_WORKOUT_COLOR = 2;
    public static final int CALENDAR_MODE_DAY_COLOR = 3;
    public static final int CALENDAR_MODE_PROGRAM_COLOR = 4;

    /**
     * A day with no entry here shows no indicators at all. Keys must equal the start-of-day
     * milliseconds that setIndicators computes in the default time zone, or the lookup misses.
     */
    public static Map<Long, MyCaldroidItem> sItemsMap = new HashMap<>();
    /**
     * Read on every cell draw, so cells drawn after a change follow the new mode.
     */
    public static int sCalendarMode = CALENDAR_MODE_EFFORT_COLOR;

    public MyCaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A reused cell already carries its ViewHolder as its tag, so the view lookups below run
        // only once per inflated cell.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = localInflater.inflate(R.layout.item_calendar, parent, false);

            holder = new ViewHolder();
            holder.cellView = convertView.findViewById(R.id.calendar_tv);
            holder.ivWorkoutIndicator1 = convertView.findViewById(R.id.iv_workoutIndicator1);
            holder.ivWorkoutIndicator2 = convertView.findViewById(R.id.iv_workoutIndicator2);
            holder.ivWorkoutIndicator3 = convertView.findViewById(R.id.iv_workoutIndicator3);
            holder.ivProgramIndicator = convertView.findViewById(R.id.iv_programIndicator);
            holder.ivBParamIndicator = convertView.findViewById(R.id.iv_bParamIndicator);
            holder.ivBPhotoIndicator = convertView.findViewById(R.id.iv_bPhotoIndicator);
            holder.ivNoteIndicator = convertView.findViewById(R.id.iv_noteIndicator);

            convertView.setTag(holder);
        }

        // Day text first, then indicators; both run on reused cells too, so whatever the previous
        // date left in the cell is overwritten.
        customizeTextView(position, holder.cellView);

        setIndicators(position, holder);

        return convertView;
    }

    private static class ViewHolder {
        CellView cellView;
        ImageView ivWorkoutIndicator1;
        ImageView ivWorkoutIndicator2;
        ImageView ivWorkoutIndicator3;
        ImageView ivProgramIndicator;
        ImageView ivBParamIndicator;
        ImageView ivBPhotoIndicator;
        ImageView ivNoteIndicator;
    }

    private void setIndicators(int position, ViewHolder holder) {
        // Every indicator starts hidden because the cell may be recycled from another date; only
        // those this date needs are shown again below.
        holder.ivWorkoutIndicator1.setVisibility(View.GONE);
        holder.ivWorkoutIndicator2.setVisibility(View.GONE);
        holder.ivWorkoutIndicator3.setVisibility(View.GONE);
        holder.ivProgramIndicator.setVisibility(View.GONE);
        holder.ivBParamIndicator.setVisibility(View.GONE);
        holder.ivBPhotoIndicator.setVisibility(View.GONE);
        holder.ivNoteIndicator.setVisibility(View.GONE);

        // The key is the date's start of day in the default time zone, the same form sItemsMap
        // must be filled with.
        long curDayMsec = datetimeList.get(position).getStartOfDay().getMilliseconds(TimeZone.getDefault());
        MyCaldroidItem cItem = sItemsMap.get(curDayMsec);
        if (cItem == null) {
            return;
        }

        // Only the first three workouts of a date get icons; for example five workouts on one date
        // show three icons and the other two are not drawn.
        if (cItem.workoutList.size() > 0) { // has some workouts on current date
            setUpView(holder.ivWorkoutIndicator1, cItem.workoutList.get(0));
        }
        if (cItem.workoutList.size() > 1) // more than 1 workouts on date
            setUpView(holder.ivWorkoutIndicator2, cItem.workoutList.get(1));
        if (cItem.workoutList.size() > 2) // more than 2 workouts on date
            setUpView(holder.ivWorkoutIndicator3, cItem.workoutList.get(2));
        if (cItem.programList.size() > 0) {
            holder.ivProgramIndicator.setVisibility(View.VISIBLE);
        }
        if (cItem.bParamList.size() > 0) {
            holder.ivBParamIndicator.setVisibility(View.VISIBLE);
        }
        if (cItem.bPhotoList.size() > 0) {
            holder.ivBPhotoIndicator.setVisibility(View.VISIBLE);
        }
        if (cItem.noteList.size() > 0) {
            holder.ivNoteIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one workout's icon. The old color filter is cleared first because a recycled view may
     * still carry a tint from another workout. Planned-not-used, in-process, in-process-overdue
     * and other states get a bare icon; every other state gets the fitness icon in a circle.
     */
    @SuppressLint("RestrictedApi")
    private void setUpView(ImageView workoutIndicator, Workout workout) {
        workoutIndicator.setVisibility(View.VISIBLE);
        workoutIndicator.clearColorFilter();
        Workout.WorkoutState state = workout.getState();

        if (state == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED
                || state == Workout.WorkoutState.WORKOUT_IN_PROCESS
                || state == Workout.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
                || state == Workout.WorkoutState.WORKOUT_OTHER) {
            setUpViewWithoutCircle(workoutIndicator, workout, state);
        } else {
            setUpViewInCircle(workoutIndicator, workout);
        }
    }

    /**
     * Bare icon: removes the circle background and padding an earlier circle use may have left,
     * picks an hourglass, schedule or help icon by state, and tints it only in workout, day or
     * program mode. In effort mode, or when the chosen color is -1, the icon stays untinted.
     */
    private void setUpViewWithoutCircle(ImageView workoutIndicator, Workout workout, Workout.WorkoutState state) {
        workoutIndicator.setBackground(null);
        int padding = 0;
        workoutIndicator.setPadding(padding, padding, padding, padding);
        int iconAttr;
        switch (state) {
            case WORKOUT_IN_PROCESS:
            case WORKOUT_IN_PROCESS_OVERDUE:
                iconAttr = R.attr.ic_hourglass_empty;
                break;
            case WORKOUT_PLANNED_NOT_USED:
                iconAttr = R.attr.ic_schedule;
                break;
            default:
                iconAttr = R.attr.ic_help_outline;
        }
        // The icons are theme attributes, so they are turned into resource ids through the
        // context's theme.
        workoutIndicator.setImageResource(MyLib.getResIdFromAttr(context.getTheme(), iconAttr));

        if (sCalendarMode == CALENDAR_MODE_WORKOUT_COLOR) {
            if (workout.color != -1) {
                workoutIndicator.setColorFilter(workout.color);
            }
        } else if (sCalendarMode == CALENDAR_MODE_DAY_COLOR) {
            // Day and program colors need a linked day, and program mode also its owner program; a
            // null at any step leaves the icon untinted.
            Day day = workout.getDay();
            if (day != null) {
                if (day.color != -1) {
                    workoutIndicator.setColorFilter(day.color);
                }
            }
        } else if (sCalendarMode == CALENDAR_MODE_PROGRAM_COLOR) {
            Day day = workout.getDay();
            if (day != null) {
                Program program = day.getOwner();
                if (program != null) {
                    if (program.color != -1) {
                        workoutIndicator.setColorFilter(program.color);
                    }
                }
            }
        }
    }

    /**
     * Circle icon: the fitness icon sits on bg_circle with 2 dp padding, and the circle
     * background, not the icon, takes the color.
     */
    private void setUpViewInCircle(ImageView workoutIndicator, Workout workout) {
        workoutIndicator.setBackgroundResource(R.drawable.bg_circle);
        workoutIndicator.setImageResource(R.drawable.ic_fitness_center_black_24dp);

        int padding = MyLib.dpToPx(context, 2);
        workoutIndicator.setPadding(padding, padding, padding, padding);

        // Gray is the fallback whenever the mode finds no color: effort mode for any workout not
        // in WORKOUT_FINISHED_IN_PAST, a color of -1, or a missing day or program.
        int dotColor = Color.GRAY;
        if (sCalendarMode == CALENDAR_MODE_EFFORT_COLOR) {
            if (workout.getState() == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                // The effort color is derived from the saved average auto effort; a result of -1
                // keeps the gray.
                int color = MySwitcher.getEffortColor(context.getResources(), workout.getSavedStat_avgEffortAuto());
                if (color != -1) {
                    dotColor = color;
                }
            }
        } else if (sCalendarMode == CALENDAR_MODE_WORKOUT_COLOR) {
            if (workout.color != -1) {
                dotColor = workout.color;
            }
        } else if (sCalendarMode == CALENDAR_MODE_DAY_COLOR) {
            Day day = workout.getDay();
            if (day != null) {
                if (day.color != -1) {
                    dotColor = day.color;
                }
            }
        } else if (sCalendarMode == CALENDAR_MODE_PROGRAM_COLOR) {
            Day day = workout.getDay();
            if (day != null) {
                Program program = day.getOwner();
                if (program != null) {
                    if (program.color != -1) {
                        dotColor = program.color;
                    }
                }
            }
        }
        // The tint goes on the background, so the circle shows dotColor while the icon image,
        // whose filter was cleared, is not tinted.
        ViewCompat.setBackgroundTintMode(workoutIndicator, PorterDuff.Mode.SRC);
        ColorStateList csl = ColorStateList.valueOf(dotColor);
        ViewCompat.setBackgroundTintList(workoutIndicator, csl);
    }
}
