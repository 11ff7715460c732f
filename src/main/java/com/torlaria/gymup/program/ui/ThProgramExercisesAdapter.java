/*
 * Renders each row of a program's exercise list: an optional day heading, then either one exercise
 * or a numbered list of superset children, then the rest durations. getView reuses a recycled row
 * through the ViewHolder kept in the view's tag and clears the image and name containers. It then
 * calls addViews once per shown exercise to inflate a thumbnail and a name entry. addViews reads
 * the shared viewHolder field, so it must only run after getView has set that field for the
 * current row.
 */
package com.torlaria.gymup.program.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.Exercise;
import com.torlaria.gymup.program.model.Day;

import java.util.List;

import timber.log.Timber;

public class ThProgramExercisesAdapter extends ArrayAdapter<Exercise> {
	private final Context context;
	private final boolean addedByUser;
	private final List<Exercise> exerciseList;

	/**
	 * Holder of the row currently being bound; getView reassigns it on every call and addViews
	 * writes into its containers.
	 */
	private ViewHolder viewHolder;
	private ActionListener actionListener;

	ThProgramExercisesAdapter(Context context, boolean addedByUser, List<Exercise> exerciseList) {
        super(context, R.layout.item_day_exercise, exerciseList);
        this.context = context;
        this.addedByUser = addedByUser;
        this.exerciseList = exerciseList;
	}

	@SuppressLint({"InflateParams", "SetTextI18n"})
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		if (convertView != null) {
			// A recycled row already carries its holder in the tag set when it was first inflated
			// below.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_day_exercise, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvDayname = convertView.findViewById(R.id.lde_tv_dayname);
			viewHolder.llImagesSection = convertView.findViewById(R.id.ll_imagesSection);
			viewHolder.llNamesSection = convertView.findViewById(R.id.ll_namesSection);
			viewHolder.tvSetsType = convertView.findViewById(R.id.tv_setsType);
			viewHolder.tvRest = convertView.findViewById(R.id.tv_rest);

			convertView.setTag(viewHolder);
		}

		Exercise exercise = exerciseList.get(position);

		// dayname
		viewHolder.tvDayname.setVisibility(View.GONE);
		// exercise.tag = dayId
		if (exercise.tag != null) {
			Day day = null;
			// The tag holds the day id as text; if the day cannot be loaded the error is logged
			// and the heading stays hidden.
			try {
				day = new Day(Long.parseLong(exercise.tag));
			} catch (NoEntityException e) {
				Timber.e(e);
			}
			if (day != null) {
				String desc = day.getDescription(addedByUser);
				// The heading reads "Name: description", or just "Name" when the description is
				// null.
				viewHolder.tvDayname.setText(String.format(
						"%s%s",
						day.getName(addedByUser),
						(desc == null) ? "" : ": " + desc));
				viewHolder.tvDayname.setVisibility(View.VISIBLE);
			}
		}

		// Everything is reset on each bind because a recycled row may come from a superset row;
		// without removeAllViews, old thumbnails and names would pile up in the containers.
		viewHolder.tvSetsType.setVisibility(View.GONE);
		viewHolder.llImagesSection.removeAllViews();
		viewHolder.llNamesSection.removeAllViews();

		// если не суперсет
		if (!exercise.hasChild) {
			// Passing -1 gives no number prefix and no overlap margin, and the entry is not
			// clickable.
			addViews(exercise, -1, false);
		} else {
			viewHolder.tvSetsType.setVisibility(View.VISIBLE);
			viewHolder.tvSetsType.setText(R.string.title_supersets);

			// Children are numbered from 1, so the first child shows "1. " and the later ones get
			// the negative top margin in addViews.
			int childNum = 1;
			for (Exercise childExercise : exercise.getChildExercises()) {
				addViews(childExercise, childNum++, true);
			}
		}

		viewHolder.tvRest.setVisibility(View.GONE);
		String restStr = exercise.getAllRestDurations();
		if (restStr != null) {
			viewHolder.tvRest.setVisibility(View.VISIBLE);
			viewHolder.tvRest.setText(restStr);
		}

		return convertView;
	}

	@SuppressLint("SetTextI18n")
	private void addViews(Exercise exercise, int number, boolean clickable) {
		LayoutInflater inflater =  LayoutInflater.from(context);

		// изображение
		View view = inflater.inflate(R.layout.item_exercise_image, viewHolder.llImagesSection, false);
		// From the second child on, the thumbnail is pulled up by 10 dp so stacked images overlap;
		// the first image keeps the layout's own params.
		if (number > 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);
			params.setMargins(0, MyLib.dpToPx(context, -10), 0, 0);
			view.setLayoutParams(params);
		}
		ImageView imageView = view.findViewById(R.id.iv_image);
		imageView.setImageDrawable(exercise.getThExercise().getBestThumb());
		viewHolder.llImagesSection.addView(view);

		// название упражнения
		View nameLayout = inflater.inflate(R.layout.item_exercise_name, viewHolder.llNamesSection, false);
		TextView tvName = nameLayout.findViewById(R.id.tv_name);
		TextView tvStrategy = nameLayout.findViewById(R.id.tv_strategy);
		// For example, number 2 gives "2. " before the name, while -1 gives the name alone.
		tvName.setText(String.format("%s%s",
			number >= 1 ? number + ". " : "",
			exercise.getThExercise().getBestName()));
		tvStrategy.setVisibility(View.GONE);
		if (exercise.rule != null) {
			tvStrategy.setVisibility(View.VISIBLE);
			tvStrategy.setText(exercise.getRule(addedByUser));
		}
		// Only superset children report clicks, with the child's exercise id; single exercises
		// lose the layout's background instead.
		if (clickable) {
			nameLayout.setOnClickListener(v -> {
				if (actionListener != null) {
					actionListener.OnItemClick(exercise.thExerciseId);
				}
			});

		} else {
			nameLayout.setBackground(null);
		}
		viewHolder.llNamesSection.addView(nameLayout);
	}


	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	public interface ActionListener {
		void OnItemClick(long exId);
	}


	static class ViewHolder {
		TextView tvDayname;
		LinearLayout llImagesSection;
		LinearLayout llNamesSection;
        TextView tvSetsType;
        TextView tvRest;
	}
}
