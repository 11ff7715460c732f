/*
 * Binds one ThBPose row in a RecyclerView list: its name, image, last-usage date and an info
 * button. The constructor wires row taps and info-button taps to an optional ActionListener. It
 * passes the adapter position rather than the item, so the listener must look the item up itself.
 * bindView then refills every view each time the row is reused.
 */
package com.torlaria.gymup.presentation.handbooks.bpose;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.presentation.base.activity.My3Activity;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class ThBPoseHolder extends RecyclerView.ViewHolder {

    private final TextView mTvName;
    private final ImageView mIvPose;
    private final TextView mTvLastUsageTime;
    private final ImageButton mIbInfo;

    /**
     * The inflating context is cast to My3Activity, so the holder works only in lists hosted by
     * that activity type. It is used here for assets and strings.
     */
    private final My3Activity mAct;

    public ThBPoseHolder(View v, ActionListener actionListener) {
        super(v);

        mAct = (My3Activity) v.getContext();
        mTvName = v.findViewById(R.id.tv_name);
        mIvPose = v.findViewById(R.id.iv_poseImage);
        mTvLastUsageTime = v.findViewById(R.id.tv_lastUsageTime);
        mIbInfo = v.findViewById(R.id.ib_info);

        // With a null listener, neither the row nor the info button reacts to taps.
        if (actionListener != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnItemClick(getAdapterPosition());
                }
            });
            mIbInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnItemInfoButtonClick(getAdapterPosition());
                }
            });
        }
    }


    public void bindView(ThBPose thBPose, boolean isChooseMode) {
        String name = thBPose.name == null ? "" : thBPose.name;
        if (thBPose.isAddedByUser) {
            // A leading asterisk marks entries the user added, so a name X shows as "* X".
            name = "* " + name;
        }
        mTvName.setText(name);

        if (thBPose.isAddedByUser) {
            mIvPose.setImageResource(R.drawable.ic_no_image);
        } else {
            // Built-in entries have an asset image named by _id, so id 7 loads th_poses/7.jpg.
            // Try-with-resources closes the stream, and a missing asset falls back to the
            // placeholder.
            try (InputStream is = mAct.getAssets().open("th_poses/" + thBPose._id + ".jpg")) {
                Drawable d = Drawable.createFromStream(is, null);
                mIvPose.setImageDrawable(d);
            } catch (IOException e) {
                Timber.e(e);
                mIvPose.setImageResource(R.drawable.ic_no_image);
            }
        }

        long lastUsageTime = thBPose.getLastUsageTime();
        // The date is hidden first on every bind so that a recycled row which showed a date does
        // not keep it. Only a positive time makes it visible again.
        mTvLastUsageTime.setVisibility(View.GONE);
        if (lastUsageTime > 0) {
            mTvLastUsageTime.setVisibility(View.VISIBLE);
            String s;
            // Times from today show the today label. Older times go through the app's own date
            // formatter.
            if (DateUtils.isToday(lastUsageTime)) {
                s = mAct.getString(R.string.title_today);
            } else {
                s = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(mAct, lastUsageTime);
            }
            mTvLastUsageTime.setText(s);
        }

        // The info button is shown only in choose mode.
        mIbInfo.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
    }


    /**
     * Both callbacks receive getAdapterPosition(), which can be RecyclerView.NO_POSITION while the
     * row is being removed.
     */
    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemInfoButtonClick(int position);
    }
}
