/*
 * Fills a list view with past results of workout exercises. Each row shows a numbered date line
 * with optional colour dots, the workout's landmark, the exercise's complex strategy, a superset
 * marker, a comment, one line per set and a stat line. Row views are reused through a ViewHolder
 * kept in the view's tag. The weight and distance units fixed at construction are applied to every
 * row.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlaria.app_wear.common.UnitHelper;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.notebooks.training.Set;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

import java.util.List;

public class RelWExercisesAdapter extends ArrayAdapter<WExercise> {
	private final My2Activity mAct;
	private final int mWeightUnit;
	private final int mDistanceUnit;
	private final List<WExercise> mWExercises;


	public RelWExercisesAdapter(My2Activity act, List<WExercise> wExercises, int weightUnit, int distanceUnit) {
		// The layout passed to the superclass is not used for rows, because getView inflates
		// item_past_result itself and never calls super.
		super(act, R.layout.item_filter, wExercises);
		this.mAct = act;
		this.mWExercises = wExercises;
		this.mWeightUnit = weightUnit;
		this.mDistanceUnit = distanceUnit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null) {
			// A recycled view already carries the holder set on its first inflation, so the
			// findViewById lookups run only once per view.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mAct).inflate(R.layout.item_past_result, parent, false);
			holder = new ViewHolder();
			holder.tv_comment = convertView.findViewById(R.id.tv_comment);
			holder.tvDate = convertView.findViewById(R.id.tv_title);
			holder.tvProgramDay = convertView.findViewById(R.id.tv_programDay);
			holder.tvStrategy = convertView.findViewById(R.id.tv_strategy);
			holder.tv_reps = convertView.findViewById(R.id.tv_reps);
			holder.tv_stat = convertView.findViewById(R.id.tv_stat);
			holder.tvSupersetIndicator = convertView.findViewById(R.id.tv_supersetIndicator);
			convertView.setTag(holder);
		}

		// getting object
		WExercise wExercise = mWExercises.get(position);
		Workout workout = wExercise.getOwner();

		// day and date
		CharSequence date = String.format("%s. %s", mWExercises.size() - position, DateUtils.getMyDate2(mAct, workout.startDateTime));
		// A colour of -1 means no colour. The workout's dot goes before the date and the
		// exercise's dot goes after it.
		if (workout.color != -1) {
			date = TextUtils.concat(MyLib.getColoredDot(workout.color), " ", date);
		}
		if (wExercise.color != -1) {
			date = TextUtils.concat(date, " ", MyLib.getColoredDot(wExercise.color));
		}
		holder.tvDate.setText(new SpannableString(date));

		// programDay
		holder.tvProgramDay.setVisibility(View.GONE);
		if (workout.isLandmarkExists()) {
			holder.tvProgramDay.setVisibility(View.VISIBLE);
			holder.tvProgramDay.setText(workout.landmark);
		}
		// strategy
		holder.tvStrategy.setVisibility(View.GONE);
		String cStrategy = wExercise.getComplexStrategy(); // complex strategy of wExercise
		if (!cStrategy.equals("")) {
			holder.tvStrategy.setVisibility(View.VISIBLE);
			holder.tvStrategy.setText(cStrategy);
		}
		// superset indicator is shown for non-root exercises
		holder.tvSupersetIndicator.setVisibility(
				wExercise.isRoot() ? View.GONE : View.VISIBLE
		);

		// reps
		holder.tv_reps.setVisibility(View.VISIBLE);
		holder.tv_stat.setVisibility(View.VISIBLE);

		// comment
		if (wExercise.comment == null && wExercise.color == -1) {
			holder.tv_comment.setVisibility(View.GONE);
		} else {
			holder.tv_comment.setVisibility(View.VISIBLE);
			holder.tv_comment.setText(wExercise.comment != null ? wExercise.comment : "");
		}
		String repsStr = "";
		// Each set gives one line. Weight, distance, time and reps are appended in that order,
		// each only when the exercise measures it and the set has a value. Lines are joined by
		// newlines, and a fully empty result is shown as "-".
		for (Set set : wExercise.getSets()) {
			String line = "";
			if (wExercise.isMeasureWeight
					&& !set.isWeightEmpty()) {
				line += " " + UnitHelper.getValUnit2(mAct, set.getFullWeight(mWeightUnit), mWeightUnit);
			}
			if (wExercise.isMeasureDistance
					&& !set.isDistanceEmpty()) {
				line += " " + UnitHelper.getValUnit2(mAct, set.getDistance(mDistanceUnit), mDistanceUnit);
			}
			if (wExercise.isMeasureTime
					&& !set.isTimeEmpty()) {
				// The time value is multiplied by 60 and truncated to a long before formatting, so
				// 1.5 becomes 90.
				line += " " + DateUtils.getSmartFormattedTime((long) (set.getTime() * 60));
			}
			if (wExercise.isMeasureReps
					&& !set.isRepsEmpty()) {
				line += " " + MyLib.getWLN(set.getReps()) + "x";
			}
			repsStr += (repsStr.equals("") ? "" : "\n") + line;
		}
		holder.tv_reps.setText(repsStr.equals("") ? "-" : repsStr);
		holder.tv_stat.setText(wExercise.getStatLine(mAct, mWeightUnit, mDistanceUnit));
		return convertView;
	}

	static class ViewHolder {
		TextView tvDate, tvProgramDay, tvStrategy, tv_reps, tv_stat, tvSupersetIndicator, tv_comment;
	}
}
