/*
 * Shows the equipment configurations for one exercise, each with an optional photo, a comment, an
 * add date, a last use date and a marker when the exercise uses that configuration. Rows are
 * recycled through a ViewHolder stored as the view's tag. Item ids come from each configuration's
 * _id, so the list can treat them as stable. The last use date is looked up in WorkoutManager
 * relative to the start of the workout that owns the exercise.
 */
package com.torlaria.gymup.training.ui.equipcfg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.training.model.WExercise;
import com.torlaria.gymup.training.model.WorkoutManager;
import com.torlaria.gymup.training.model.equipcfg.EquipCfg;

import java.util.List;

public class EquipCfgArrayAdapter extends ArrayAdapter<EquipCfg> {
    private final Context context;
    private final WExercise wExercise;

    EquipCfgArrayAdapter(Context context, List<EquipCfg> list, WExercise wExercise) {
        // Layout resource 0 is passed because getView inflates item_equipcfg itself and never uses
        // the default ArrayAdapter view.
        super(context, 0, list);
        this.context = context;
        this.wExercise = wExercise;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position)._id;
    }

    @Override
    public boolean hasStableIds() {
        // This holds only while _id values are unique within the list, since these ids identify
        // rows across data changes.
        return true;
    }

    static class ViewHolder {
        TextView tv_description;
        TextView tv_addDateTime;
        TextView tv_lastUseDate;
        TextView tv_usedThisCfg;
        ImageView iv_photo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries its ViewHolder as a tag, so the view lookups happen once
        // per inflated row.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_equipcfg, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tv_description = convertView.findViewById(R.id.tv_description);
            // The add date text goes into the view with id tv_title.
            viewHolder.tv_addDateTime = convertView.findViewById(R.id.tv_title);
            viewHolder.tv_lastUseDate = convertView.findViewById(R.id.tv_lastUseDate);
            viewHolder.tv_usedThisCfg = convertView.findViewById(R.id.tv_usedThisCfg);
            viewHolder.iv_photo = convertView.findViewById(R.id.iv_photo);
            convertView.setTag(viewHolder);
        }
        EquipCfg equipCfg = getItem(position);
        if (equipCfg == null) return convertView;

        // The photo and the other optional views are set in both branches because a recycled row
        // may still show the previous configuration's values.
        if (equipCfg.photo != null) {
            Bitmap bitmap = MediaHelper.getBitmapSmart(equipCfg.photo, equipCfg.photo.length);
            viewHolder.iv_photo.setImageBitmap(bitmap);
            viewHolder.iv_photo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_photo.setVisibility(View.GONE);
        }
        viewHolder.tv_description.setText(equipCfg.comment);
        viewHolder.tv_addDateTime.setText(String.format("%s %s", context.getString(R.string.equipCfg_addDate_title),
                DateUtils.getMyDate1(context, equipCfg.addDateTime)));

        long lastUseDate = WorkoutManager.INSTANCE.getEquipCfgLastUseDate(equipCfg, wExercise.getOwner().startDateTime);
        viewHolder.tv_lastUseDate.setVisibility(View.GONE);
        // A result of -1 from getEquipCfgLastUseDate is treated as no earlier use, so the line
        // stays hidden.
        if (lastUseDate != -1) {
            viewHolder.tv_lastUseDate.setVisibility(View.VISIBLE);
            viewHolder.tv_lastUseDate.setText(String.format("%s %s",
                    context.getString(R.string.equipCfg_lastUseDate_title), DateUtils.getMyDate1(context, lastUseDate)));
        }
        // Marks the configuration the exercise refers to through equipCfgId; at most one row
        // matches when ids are unique.
        if (wExercise.equipCfgId == equipCfg._id) {
            viewHolder.tv_usedThisCfg.setVisibility(View.VISIBLE);
            viewHolder.tv_usedThisCfg.setText(R.string.equipCfg_used_msg);
        } else {
            viewHolder.tv_usedThisCfg.setVisibility(View.GONE);
        }

        return convertView;
    }
}
