/*
 * Shows a read-only page for one ThBPose: its name and, for built-in entries, an asset image and
 * the text from getBPoseInfo. Entries with isAddedByUser set get a fixed no-description message
 * and no image. The entity id comes from the fragment arguments set by newInstance. The only menu
 * action opens ThBPoseHistoryActivity for that id.
 */
package com.torlaria.gymup.presentation.handbooks.bpose;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;

import java.io.IOException;

import timber.log.Timber;

public class ThBPoseInfoFragment extends MyFragment {

    private static final String ARGUMENT_TH_BPOSE_ID = "th_bpose_id";

    private ThBPose mThBPose;

    public ThBPoseInfoFragment() { // Required empty public constructor
    }

    public static ThBPoseInfoFragment newInstance(long thBPoseId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_BPOSE_ID, thBPoseId);
        ThBPoseInfoFragment fragment = new ThBPoseInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_thbpose_info, container, false);

        // Without arguments no view is returned, so the fragment shows nothing.
        if (getArguments() == null) {
            return null;
        }
        // The -1 default goes straight to the ThBPose constructor. A failed load is handed to the
        // activity's handleNoEntityException, and no view is returned.
        long thBPoseId = getArguments().getLong(ARGUMENT_TH_BPOSE_ID, -1);
        try {
            mThBPose = new ThBPose(thBPoseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        ImageView ivImg = v.findViewById(R.id.tbpi_iv_img1);
        TextView tvName = v.findViewById(R.id.tpbi_tv_name);
        tvName.setText(mThBPose.name);

        if (mThBPose.isAddedByUser) {
            TextView tvGuide = v.findViewById(R.id.tbpi_tv_guide);
            tvGuide.setText(R.string.thBPose_noDescriptionForUserThBPose_msg);
            ivImg.setVisibility(View.GONE);

        } else {
            try {
                // The image asset is named by _id, so id 3 reads th_poses/3.jpg. If the asset
                // cannot be opened, the image view is hidden rather than showing a placeholder.
                Drawable d = Drawable.createFromStream(mAct.getAssets()
                        .open("th_poses/" + mThBPose._id + ".jpg"), null);
                ivImg.setImageDrawable(d);
            } catch (IOException e) {
                Timber.e(e);
                ivImg.setVisibility(View.GONE);
            }

            TextView tvGuide = v.findViewById(R.id.tbpi_tv_guide);
            tvGuide.setText(mThBPose.getBPoseInfo());
        }

        // This is reached only after the entity loaded, so the history item always has a valid _id
        // to open.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thbpose, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_stat) {
            startActivity(ThBPoseHistoryActivity.getIntent(mAct, mThBPose._id));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
