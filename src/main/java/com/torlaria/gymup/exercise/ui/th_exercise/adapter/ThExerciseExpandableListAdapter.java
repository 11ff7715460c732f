/*
 * Binds an ExpandableListView in which each group row is a muscle and each child row is an
 * exercise. The base SimpleExpandableListAdapter gets empty key and view-id arrays, so it only
 * inflates the item_muscle and item_th_exercise layouts. getGroupView and getChildView then fill
 * those layouts by hand from the integer maps in groupData (key muscle_id) and childData (key
 * th_exercise_id), caching the looked-up views in a holder stored as the row's tag. A child row
 * whose exercise id equals destThExerciseId gets a one-off background flash, and in selection mode
 * its info button passes the exercise id to the listener set through setActionListener.
 */
package com.torlaria.gymup.exercise.ui.th_exercise.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.model.ThemeManager;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.exercise.model.ThExercise;
import com.torlaria.gymup.exercise.model.ThExerciseManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Подкласс {@link SimpleExpandableListAdapter} для использования в ExpandableListView (отображает
 * ThExercise, сгруппированные по мышцам)
 */
public class ThExerciseExpandableListAdapter extends SimpleExpandableListAdapter {
    public interface ActionListener {
        void OnItemInfoClick(long thExerciseId);
    }

    private final My3Activity act;
    private final List<? extends Map<String, Integer>> groupData;
    private final List<? extends List<? extends Map<String, Integer>>> childData;
    private final boolean selectionMode;
    /**
     * Set after the first flash, so a later rebind of any row never replays it.
     */
    private boolean clickedPostAnimated = false;
    private long destThExerciseId;  // элемент, который будет анимирован при появлении в списке
    private ActionListener actionListener;

    /**
     * groupData and childData are kept by reference and must line up by index: childData.get(i)
     * holds the exercises of the muscle in groupData.get(i).
     */
    public ThExerciseExpandableListAdapter(My3Activity activity, List<? extends Map<String, Integer>> groupData,
                                           List<? extends List<? extends Map<String, Integer>>> childData,
                                           boolean selectionMode, long destThExerciseId) {
        super(activity, groupData, R.layout.item_muscle, new String[]{}, new int[]{},
                childData, R.layout.item_th_exercise, new String[]{}, new int[]{});
        this.act = activity;
        this.groupData = groupData;
        this.childData = childData;
        this.selectionMode = selectionMode;
        this.destThExerciseId = destThExerciseId;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holderGroup;
        // A recycled row already carries its holder as its tag, so the findViewById lookups below
        // run only when a row is first inflated.
        if (convertView != null) {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        } else {
            // Passing null makes the base class inflate item_muscle; with empty from/to arrays it
            // binds nothing into it.
            convertView = super.getGroupView(groupPosition, isExpanded, null, parent);
            holderGroup = new ViewHolderGroup();
            holderGroup.tvMuscle = convertView.findViewById(R.id.tv_muscle);
            holderGroup.tvChildAmount = convertView.findViewById(R.id.tv_childAmount);
            holderGroup.ivMuscleImage = convertView.findViewById(R.id.iv_muscleImage);
            convertView.setTag(holderGroup);
        }
        int muscleId = groupData.get(groupPosition).get("muscle_id");
        // A muscle_id of -1 groups exercises with no muscle; that group gets a fixed string and no
        // picture.
        String muscleName = (muscleId == -1) ?
                act.getString(R.string.thExercise_muscleNotDefined_msg) :
                ThExerciseManager.INSTANCE.getMuscleMap().get(muscleId);
        holderGroup.tvMuscle.setText(muscleName);
        holderGroup.tvChildAmount.setText(String.valueOf(childData.get(groupPosition).size()));

        // Muscles with no exercises stay in the list but are drawn at half opacity.
        convertView.setAlpha((childData.get(groupPosition).size() > 0) ? 1f : 0.5f);

        Drawable drawable = null;
        if (muscleId != -1) {
            try {
                // Picks the picture by theme and id: for example, muscle 5 under a light theme
                // reads the asset muscles/light/5.png.
                String filesPath = String.format("muscles/%s/%d.png",
                        ThemeManager.isLightTheme() ? "light" : "dark", muscleId);
                drawable = Drawable.createFromStream(act.getAssets().open(filesPath), null);
                holderGroup.ivMuscleImage.setImageDrawable(drawable);
            } catch (IOException e) {
                // A failed asset load is only logged; drawable stays null and the placeholder
                // below is used.
                Timber.e(e);
            }
        }
        // Covers both muscle -1 and a failed load, so a recycled row never keeps the previous
        // muscle's picture.
        if (drawable == null)
            holderGroup.ivMuscleImage.setImageResource(R.drawable.ic_no_image);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = super.getChildView(groupPosition, childPosition, isLastChild, null, parent);
            vh = new ViewHolder();
            vh.tvName = convertView.findViewById(R.id.tv_name);
            vh.tvInfo = convertView.findViewById(R.id.tv_info);
            vh.tvComment = convertView.findViewById(R.id.tv_comment);
            vh.ivExerciseImage = convertView.findViewById(R.id.iv_image);
            vh.ivLock = convertView.findViewById(R.id.iv_lock);
            vh.ivIsFavorite = convertView.findViewById(R.id.iv_isFavorite);
            vh.ibInfo = convertView.findViewById(R.id.ib_info);
            convertView.setTag(vh);
        }

        Map<String, Integer> thExerciseMap = childData.get(groupPosition).get(childPosition);
        ThExercise thExercise;
        try {
            // Each bind builds a fresh ThExercise from the id stored in the child map.
            thExercise = new ThExercise(thExerciseMap.get("th_exercise_id"));
        } catch (NoEntityException e) {
            Timber.e(e);
            // If the exercise can't be loaded, the row is returned without any of the binding
            // below.
            return convertView;
        }
        // Locked exercises show the lock icon and never the info button, even in selection mode.
        if (thExercise.isLocked()) {
            vh.ivLock.setVisibility(View.VISIBLE);
            vh.ibInfo.setVisibility(View.GONE);
        } else {
            vh.ivLock.setVisibility(View.GONE);
            if (selectionMode) {
                vh.ibInfo.setVisibility(View.VISIBLE);
                // The click handler is set anew on every bind so that it captures this row's
                // positions. actionListener is read at click time, so it may be set after the list
                // is shown.
                vh.ibInfo.setOnClickListener(view -> {
                    long thExerciseId = childData.get(groupPosition).get(childPosition).get("th_exercise_id");
                    if (actionListener != null)
                        actionListener.OnItemInfoClick(thExerciseId);
                });
            } else {
                vh.ibInfo.setVisibility(View.GONE);
            }
        }

        vh.tvName.setText(thExercise.getBestName());
        vh.tvInfo.setText(thExercise.getMainInfo(true));

        // Hidden first, so a recycled row that showed a comment doesn't keep it when this exercise
        // has none.
        vh.tvComment.setVisibility(View.GONE);
        if (thExercise.comment != null) {
            vh.tvComment.setVisibility(View.VISIBLE);
            vh.tvComment.setText(thExercise.comment);
        }

        Drawable drawable = thExercise.getBestThumb();
        vh.ivExerciseImage.setImageDrawable(drawable);

        vh.ivIsFavorite.setVisibility(thExercise.isFavorite ? View.VISIBLE : View.GONE);

        // Runs at most once per adapter: both the flag and the reset of destThExerciseId to -1
        // stop a second flash when the row is rebound by scrolling.
        if (!clickedPostAnimated && thExercise.id == destThExerciseId) {
            clickedPostAnimated = true;
            int colorFrom = ContextCompat.getColor(act, android.R.color.transparent);
            int colorTo = act.textColorSecondaryColor;
            // Fades the row background from the activity's secondary text color to transparent
            // over 1000 ms.
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(convertView,
                    "backgroundColor", new ArgbEvaluator(), colorTo, colorFrom);
            backgroundColorAnimator.setDuration(1000);
            backgroundColorAnimator.start();
            destThExerciseId = -1;
        }

        return convertView;
    }

    private static class ViewHolderGroup {
        TextView tvMuscle, tvChildAmount;
        ImageView ivMuscleImage;
    }

    public static class ViewHolder {
        TextView tvName, tvInfo, tvComment;
        ImageView ivExerciseImage, ivLock, ivIsFavorite;
        ImageButton ibInfo;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and a child's id is its index within its own group: for
        // example, the third child of any group has id 2.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
}
