/*
 * ArrayAdapter form of the pose row for list views, using the same item_th_bpose layout. getView
 * inflates a row once and caches its child views in a ViewHolder stored as the view tag. It then
 * fills the name, picture, last-used label and info button by the same rules as ThBPoseHolder.
 * Selection mode is fixed at construction, and info clicks hand the pose itself, not its position,
 * to ActionListener.
 */
package com.torlaria.gymup.bpose.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bpose.model.ThBPose;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import timber.log.Timber;

public class ThBPosesArrayAdapter extends ArrayAdapter<ThBPose> {

    private final Context context;
    private ActionListener actionListener;
    private final boolean selectionMode;

    ThBPosesArrayAdapter(@NonNull Context context, @NonNull List<ThBPose> itemList, boolean selectionMode) {
        // Resource id 0 is passed because getView inflates item_th_bpose itself.
        super(context, 0, itemList);
        this.context = context;
        this.selectionMode = selectionMode;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            // A reused row carries the tag set when it was first inflated, so its views are not
            // looked up again.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_bpose, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvLastUsageTime = convertView.findViewById(R.id.tv_lastUsageTime);
            holder.ivPose = convertView.findViewById(R.id.iv_poseImage);
            holder.ibInfo = convertView.findViewById(R.id.ib_info);
            convertView.setTag(holder);
        }

        final ThBPose item = getItem(position);
        // A null item returns the row untouched, as inflated or as it was last bound.
        if (item == null) {
            return convertView;
        }

        if (selectionMode) {
            holder.ibInfo.setVisibility(View.VISIBLE);
            // The handler is set again on each bind so it uses this position. It reads
            // actionListener only when clicked, so a listener set after the rows exist still
            // works, and a null listener makes the click do nothing.
            holder.ibInfo.setOnClickListener(v -> {
                ThBPose pose = getItem(position);
                if (actionListener != null) {
                    actionListener.onInfoItemClicked(pose);
                }
            });
        } else {
            holder.ibInfo.setVisibility(View.GONE);
        }

        String sName = item.name == null ? "" : item.name;
        if (item.isAddedByUser) {
            sName = "* " + sName;
        }
        holder.tvName.setText(sName);

        if (item.isAddedByUser) {
            holder.ivPose.setImageResource(R.drawable.ic_no_image);
        } else {
            // The asset is opened per bind; if the file is missing, the error is logged and the
            // placeholder is shown.
            try (InputStream inputStream = context.getAssets().open("th_poses/" + item._id + ".jpg")) {
                Drawable d = Drawable.createFromStream(inputStream, null);
                holder.ivPose.setImageDrawable(d);
            } catch(IOException e) {
                Timber.e(e);
                holder.ivPose.setImageResource(R.drawable.ic_no_image);
            }
        }

        // 最后使用时间
        long lastUsageTime = item.getLastUsageTime();
        // The label is hidden before the check so a reused row does not show the previous pose's
        // time; a time of 0 or less keeps it hidden.
        holder.tvLastUsageTime.setVisibility(View.GONE);
        if (lastUsageTime > 0) {
            holder.tvLastUsageTime.setVisibility(View.VISIBLE);
            String sTime;
            if (DateUtils.isToday(lastUsageTime)) {
                sTime = context.getString(R.string.title_today);
            } else {
                sTime = com.torlaria.gymup.common.utils.DateUtils.getMyDate1(context, lastUsageTime);
            }
            holder.tvLastUsageTime.setText(sTime);
        }

        return convertView;
    }

    /**
     * Child view lookups cached on the row so getView runs findViewById only once per inflated
     * row.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvLastUsageTime;
        ImageView ivPose;
        ImageButton ibInfo;
    }

    interface ActionListener {
        void onInfoItemClicked(ThBPose pose);
    }

    /**
     * Unlike ThBPosesAdapter, this can be set at any time because each click reads the field.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
