/*
 * Adapts backup files on local storage for the restore chooser. Rows show the file name, the size
 * in short form and a type label, and the remove button deletes the file from disk at once. The
 * static fillTypeView is shared with DriveBackupAdapter. It maps the type that BackupDbManager
 * derives from a backup's name to a label and a text color.
 */
package com.torlaria.gymup.backup.ui;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torlaria.gymup.R;
import com.torlaria.gymup.backup.model.BackupDbManager;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;

import java.io.File;
import java.util.ArrayList;

public class LocalBackupAdapter extends ArrayAdapter<File> {
    private final My2Activity mAct;
    /**
     * The same list handed to the superclass, so removing a file from it shrinks the adapter.
     */
    private final ArrayList<File> mBackups;

    static class ViewHolder {
        TextView tvName;
        TextView tvType;
        TextView tvSize;
        ImageView ivRemove;
    }

    public LocalBackupAdapter(My2Activity act, ArrayList<File> backups) {
        super(act, R.layout.item_backup, backups);
        mAct = act;
        mBackups = backups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        android.view.View view = convertView;
        ViewHolder vh;

        // A recycled row reuses the ViewHolder stored in its tag.
        if (view != null) {
            vh = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mAct).inflate(R.layout.item_backup, parent, false);
            vh = new ViewHolder();
            vh.tvName = view.findViewById(R.id.tv_backup);
            vh.tvType = view.findViewById(R.id.tv_type);
            vh.tvSize = view.findViewById(R.id.tv_size);
            vh.ivRemove = view.findViewById(R.id.iv_remove);
            view.setTag(vh);
        }

        // Reads mBackups directly; as the backing list it matches getItem(position).
        File backup = mBackups.get(position);
        String name = backup.getName();

        vh.tvName.setText(name);
        vh.tvSize.setText(Formatter.formatShortFileSize(mAct, backup.length()));
        vh.ivRemove.setOnClickListener(v -> {
            // The file is deleted before the list changes; if File.delete returns false, the row
            // stays and only an error toast appears.
            boolean isDeleted = backup.delete();
            if (!isDeleted) {
                Toast.makeText(mAct, R.string.backup_cantRemoveFile_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Removes by object rather than index, so the right file goes even if positions
            // changed after this row was bound.
            mBackups.remove(backup);
            LocalBackupAdapter.this.notifyDataSetChanged(); // updates listview
            Toast.makeText(mAct, R.string.backup_fileDeleted_msg, Toast.LENGTH_SHORT).show();
        });

        fillTypeView(mAct, vh.tvType, backup.getName());

        return view;
    }

    /**
     * Labels the given TextView with the backup type of the given name. Workout uses the theme's
     * primary text color, manual green, upgrade red and migrate blue; any other value gets the
     * gray unknown label.
     */
    public static void fillTypeView(My2Activity act, TextView tvType, String backupName) {
        int type = BackupDbManager.get().getBackupType(backupName);

        String typeStr;
        int typeColor;
        switch (type) {
            case BackupDbManager.BACKUP_TYPE_WORKOUT:
                typeStr = act.getString(R.string.backup_typeWorkout_msg);
                typeColor = act.textColorPrimaryColor;
                break;
            case BackupDbManager.BACKUP_TYPE_MANUAL:
                typeStr = act.getString(R.string.backup_typeManual_msg);
                typeColor = ContextCompat.getColor(act, R.color.green_pastel);
                break;
            case BackupDbManager.BACKUP_TYPE_UPGRADE:
                typeStr = act.getString(R.string.backup_typeUpgrade_msg);
                typeColor = ContextCompat.getColor(act, R.color.red_pastel);
                break;
            case BackupDbManager.BACKUP_TYPE_MIGRATE:
                typeStr = act.getString(R.string.backup_typeMigrate_msg);
                typeColor = ContextCompat.getColor(act, R.color.blue);
                break;
            default:
                typeStr = act.getString(R.string.backup_typeUnknown_msg);
                typeColor = ContextCompat.getColor(act, R.color.gray_pastel);
        }
        // Text and color are both set on every call, so a recycled row never keeps the previous
        // item's style.
        tvType.setText(typeStr);
        tvType.setTextColor(typeColor);
    }
}
