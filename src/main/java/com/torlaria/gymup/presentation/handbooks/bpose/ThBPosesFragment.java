/*
 * Shows the body-pose handbook as a list, either for browsing or, when created through
 * newInstance_choosing, for picking one pose whose id is returned to the hosting activity.
 * onActivityCreated reads the mode, adds a header with a "used before" checkbox and calls
 * fillList, which loads the poses, may filter them, sorts them and installs a fresh
 * ThBPosesAdapter. The adapter and the click handlers share mThBPoses and mIsSelectionMode.
 * Detail, edit and add screens are opened with startActivityForResult, and onActivityResult either
 * rebuilds the list or, in selection mode, passes a chosen id back and finishes the activity.
 */
package com.torlaria.gymup.presentation.handbooks.bpose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPoseManager;
import com.torlaria.gymup.presentation.base.fragment.MyListFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * List of BPose-handbook entities
 */
public class ThBPosesFragment extends MyListFragment {
    /**
     * Argument key read in onActivityCreated. It is only set by newInstance_choosing.
     */
    private static final String ARGUMENT_IS_SELECTION_MODE = "isSelectionMode";
    /**
     * Result extra key. It holds the same string as the "th_bpose_id" literal sent to and read
     * back from ThBPoseActivity.
     */
    public static final String OUTINTARG_TH_BPOSE_ID = "th_bpose_id";    // resulting argument - id of the selected th bodypose
    /**
     * Request codes that onActivityResult uses to tell apart the info screen opened in selection
     * mode, the edit screen and the add screen.
     */
    private final int REQUEST_THBPOSE_CHOOSE = 1;
    private final int REQUEST_THBPOSE_CHANGING = 2;
    private final int REQUEST_THBPOSE_ADDING = 3;

    private final Cursor mCursor = null;
    private List<ThBPose> mThBPoses;

    /**
     * Stays false unless the fragment arguments set it. It decides both whether each row shows the
     * info button and what a row tap does.
     */
    private boolean mIsSelectionMode = false;   // select a bodypose to do something with _id
    /**
     * Header filter checkbox. fillList reads it, so fillList may only run after onActivityCreated
     * has assigned it.
     */
    private CheckBox mCbIsUsedBefore;

    public static ThBPosesFragment newInstance() {
        return new ThBPosesFragment();
    }

    /**
     * Builds the fragment in selection mode: a row tap returns that pose's id through the activity
     * result instead of opening the pose.
     */
    public static ThBPosesFragment newInstance_choosing() {
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_IS_SELECTION_MODE, true);

        ThBPosesFragment fragment = new ThBPosesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Caches the row's child views in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvLastUsageTime;
        ImageView ivPose;
        ImageButton ibInfo;
    }

    /**
     * Adapter over the same list object as mThBPoses, so the rows always match the indexes used in
     * onListItemClick.
     */
    private class ThBPosesAdapter extends ArrayAdapter<ThBPose> {
        private final Context mContext;

        ThBPosesAdapter(Context context, List<ThBPose> arrayList) {
            super(context, 0, arrayList);
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder; // view lookup cache stored in tag

            // A recycled view already carries its ViewHolder in its tag. Only a newly inflated
            // view needs the lookups.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_th_bpose, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = convertView.findViewById(R.id.tv_name);
                viewHolder.tvLastUsageTime = convertView.findViewById(R.id.tv_lastUsageTime);
                viewHolder.ivPose = convertView.findViewById(R.id.iv_poseImage);
                viewHolder.ibInfo = convertView.findViewById(R.id.ib_info);
                convertView.setTag(viewHolder);
            }

            ThBPose thBPose = getItem(position);
            // Both branches set the visibility because a recycled row may still show the state
            // left by its previous row.
            if (mIsSelectionMode){
                viewHolder.ibInfo.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so it always captures this row's current
                // position.
                viewHolder.ibInfo.setOnClickListener(view -> {
                    ThBPose thBPoseTmp = getItem(position);
                    Intent intent = new Intent(mAct, ThBPoseActivity.class);
                    intent.putExtra("th_bpose_id", thBPoseTmp._id);
                    intent.putExtra("mode", 1);
                    intent.putExtra("isSelectionMode", true);
                    startActivityForResult(intent, REQUEST_THBPOSE_CHOOSE);
                });
            } else{
                viewHolder.ibInfo.setVisibility(View.GONE);
            }

            // A null name is shown as empty text. User-added poses get a "* " prefix, for example
            // "* Front".
            String tName = thBPose.name == null ? "" : thBPose.name;
            if (thBPose.isAddedByUser) tName = "* " + tName;
            viewHolder.tvName.setText(tName);

            // User-added poses have no bundled asset, so they always get the placeholder image.
            if (thBPose.isAddedByUser) {
                viewHolder.ivPose.setImageResource(R.drawable.ic_no_image);
            } else {
                // Load image from handbooks and set them to ImageView
                // Built-in poses have an asset named by id. For example, id 12 loads
                // "th_poses/12.jpg". A missing file falls back to the placeholder.
                try (InputStream ims = mAct.getAssets().open("th_poses/" + thBPose._id + ".jpg")) {
                    Drawable d = Drawable.createFromStream(ims, null);
                    viewHolder.ivPose.setImageDrawable(d);
                } catch (IOException ex) {
                    Timber.e(ex);
                    viewHolder.ivPose.setImageResource(R.drawable.ic_no_image);
                }
            }

            long lastUsageTime = thBPose.getLastUsageTime();
            // The label is hidden first so that a recycled row doesn't keep the previous pose's
            // date. A time of 0 or less means the pose was never used and leaves the label hidden.
            viewHolder.tvLastUsageTime.setVisibility(View.GONE);
            if (lastUsageTime > 0) {
                viewHolder.tvLastUsageTime.setVisibility(View.VISIBLE);
                String dStr;
                // A timestamp from today shows the "today" title. Any other day is formatted by
                // the app's own DateUtils, not the Android one imported above.
                if (DateUtils.isToday(lastUsageTime))
                    dStr = getString(R.string.title_today);
                else dStr = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(mAct, lastUsageTime);
                viewHolder.tvLastUsageTime.setText(dStr);
            }
            return convertView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, as with newInstance(), the fragment stays in browsing mode.
        if (getArguments()!=null)
            mIsSelectionMode = getArguments().getBoolean(ARGUMENT_IS_SELECTION_MODE, false);

        ViewCompat.setNestedScrollingEnabled(getListView(), true);

        // добавляем заголовок с фильтром
        View header = View.inflate(mAct, R.layout.hdr_body_params, null);
        // The header is added as non-selectable. It occupies list position 0, which shifts every
        // pose row down by one.
        getListView().addHeaderView(header, null, false);
        mCbIsUsedBefore = header.findViewById(R.id.cb_usedBefore);
        // The filter state is restored from preferences. The listener rebuilds the list first and
        // then saves the new state.
        mCbIsUsedBefore.setChecked(PrefManager.get().getBoolean("isCheckedBPosesFilter", false));
        mCbIsUsedBefore.setOnCheckedChangeListener((buttonView, isChecked) -> {
            fillList();
            PrefManager.get().save("isCheckedBPosesFilter", isChecked);
        });

        fillList();
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null)
            mCursor.close();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 is the header, so tapping the first pose (position 1) reads index 0 of
        // mThBPoses.
        ThBPose thBPose = mThBPoses.get(position-1); // т.к. список с заголовком
        if (mIsSelectionMode) {
            // Selection mode: the pose id is returned to the caller and the host activity closes.
            Intent data = new Intent();
            data.putExtra(OUTINTARG_TH_BPOSE_ID, thBPose._id);
            mAct.setResult(Activity.RESULT_OK, data);
            mAct.finish();
        } else {
            // Browsing mode opens the pose. REQUEST_THBPOSE_CHANGING makes onActivityResult
            // refresh the list afterwards.
            Intent intent = new Intent(mAct, ThBPoseActivity.class);
            intent.putExtra("th_bpose_id", thBPose._id);
            startActivityForResult(intent, REQUEST_THBPOSE_CHANGING);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thbodyposes, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        if (mi.getItemId() == R.id.mThBPoses_add) {
            // Opens ThBPoseActivity without an id, which is the add case. The list is refreshed
            // when it returns RESULT_OK.
            Intent intent = new Intent(mAct, ThBPoseActivity.class);
            startActivityForResult(intent, REQUEST_THBPOSE_ADDING);
            return true;
        }
        return super.onOptionsItemSelected(mi);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and the list is not refreshed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_THBPOSE_CHOOSE:
                    // choose and close
                    if (data == null) {
                        fillList();
                    } else {
                        long thBPoseId = data.getLongExtra("th_bpose_id", -1);
                        // An id of -1 means the extra was missing. In that case nothing happens
                        // and the activity stays open.
                        if (thBPoseId != -1){
                            Intent intent = new Intent();
                            intent.putExtra(ThBPosesFragment.OUTINTARG_TH_BPOSE_ID, thBPoseId);
                            mAct.setResult(Activity.RESULT_OK, intent);
                            mAct.finish();
                        }
                    }
                    break;
                case REQUEST_THBPOSE_ADDING:
                case REQUEST_THBPOSE_CHANGING:
                    fillList();
                    break;
            }
        }
    }

    // ======================================== Own methods =================================================================

    private void fillList() {
        // The whole list is reloaded on every call. Filtering and sorting then change it in place,
        // so the returned list must allow removal.
        mThBPoses = ThBPoseManager.get().getThBPoses2();
        if (mCbIsUsedBefore.isChecked()) {
            // Removal goes through the iterator so that the list isn't changed while a for-each
            // loop is walking it. Poses with a last usage time of 0 are dropped.
            Iterator<ThBPose> it = mThBPoses.iterator();
            while (it.hasNext()) {
                ThBPose tmpThBPose = it.next();
                if (tmpThBPose.getLastUsageTime() == 0) it.remove();
            }
        }
        // Sorts newest first. For times 100 and 50, l=50 and r=100 give -1, so the pose used at
        // 100 comes first. Never-used poses (0) sink to the end.
        Collections.sort(mThBPoses, (thBPose, thBPose1) -> {
            long l = thBPose1.getLastUsageTime();
            long r = thBPose.getLastUsageTime();
            return l < r ? -1 : (l == r ? 0 : 1);
        });
        // A new adapter is set on every refresh instead of notifying the old one.
        setListAdapter(new ThBPosesAdapter(mAct, mThBPoses));
    }
}
