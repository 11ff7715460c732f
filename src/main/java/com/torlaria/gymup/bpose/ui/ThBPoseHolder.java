/*
 * Binds one pose to a RecyclerView row. User poses get a "* " name prefix and a placeholder image,
 * while built-in poses load their picture from assets at th_poses/<id>.jpg. Each row also gets a
 * last-used label and an info button that shows only in choose mode. Clicks reach ActionListener
 * as adapter positions, so the listener must look the item up itself.
 */
package com.torlaria.gymup.bpose.ui;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bpose.model.ThBPose;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class ThBPoseHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final TextView mTvName;
    private final ImageView mIvPose;
    private final TextView mTvLastUsageTime;
    private final ImageButton mIbInfo;

    public ThBPoseHolder(View view, final ActionListener actionListener) {
        super(view);
        // The row's context must be a My3Activity, or this cast throws ClassCastException.
        mAct = (My3Activity) view.getContext();
        mTvName = view.findViewById(R.id.tv_name);
        mIvPose = view.findViewById(R.id.iv_poseImage);
        mTvLastUsageTime = view.findViewById(R.id.tv_lastUsageTime);
        mIbInfo = view.findViewById(R.id.ib_info);

        // With a null listener, neither the row nor the info button gets a click handler.
        if (actionListener != null) {
            // The position is read when the click happens, so it follows later moves; while a
            // layout is pending it can be RecyclerView.NO_POSITION.
            view.setOnClickListener(v -> actionListener.OnItemClick(getAdapterPosition()));
            mIbInfo.setOnClickListener(v -> actionListener.OnItemInfoButtonClick(getAdapterPosition()));
        }
    }

    public void bindView(ThBPose item, boolean isInChooseMode) {
        String sName = item.name == null ? "" : item.name;
        if (item.isAddedByUser) {
            sName = "* " + sName;
        }
        mTvName.setText(sName);

        if (item.isAddedByUser) {
            mIvPose.setImageResource(R.drawable.ic_no_image);
        } else {
            // The asset is opened and decoded on every bind, and try-with-resources closes the
            // stream. A missing file is logged and falls back to the placeholder.
            try (InputStream inputStream = mAct.getAssets().open("th_poses/" + item._id + ".jpg")) {
                Drawable d = Drawable.createFromStream(inputStream, null);
                mIvPose.setImageDrawable(d);
            } catch(IOException e) {
                Timber.e(e);
                mIvPose.setImageResource(R.drawable.ic_no_image);
            }
        }

        // 最后使用时间
        long lastUsageTime = item.getLastUsageTime();
        // The label is hidden first so a recycled row does not keep the previous pose's time. It
        // shows only for a positive time, as the word for today when the time falls today and as a
        // formatted date otherwise. The getLastUsageTime call may query the database on the first
        // bind.
        mTvLastUsageTime.setVisibility(View.GONE);
        if (lastUsageTime > 0) {
            mTvLastUsageTime.setVisibility(View.VISIBLE);
            String sTime;
            if (DateUtils.isToday(lastUsageTime)) {
                sTime = mAct.getString(R.string.title_today);
            } else {
                sTime = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(mAct, lastUsageTime);
            }
            mTvLastUsageTime.setText(sTime);
        }

        mIbInfo.setVisibility(isInChooseMode ? View.VISIBLE : View.GONE);
    }

    public interface ActionListener {
        void OnItemClick(int position);

        void OnItemInfoButtonClick(int position);
    }
}
