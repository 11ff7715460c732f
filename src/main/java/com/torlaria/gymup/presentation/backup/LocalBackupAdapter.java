/*
 * Lists backup files in local storage, one row per File, with name, size taken from the file
 * length, a colored type label and a remove icon. Rows are reused through a ViewHolder kept in the
 * view tag. Tapping remove deletes the file at once. Only if that delete succeeds is the file
 * removed from the backing list and the list redrawn. The static fillTypeView is also called by
 * the Drive adapter, so both lists label backup types the same way.
 */
package com.torlaria.gymup.presentation.backup;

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
import com.torlaria.gymup.data.legacy.backup.BackupDbManager;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

import java.io.File;
import java.util.ArrayList;

public class LocalBackupAdapter extends ArrayAdapter<File> {
    private final My2Activity mAct;
    /**
     * This is the same list handed to the superclass, so changes made to it here are what the
     * adapter displays.
     */
    private final ArrayList<File> mBackups;

    public LocalBackupAdapter(My2Activity act, ArrayList<File> backups) {
        super(act, R.layout.item_backup, backups);
        mAct = act;
        mBackups = backups;
    }

    /**
     * Asks BackupDbManager for a type code derived from the backup's file name, then sets the
     * label text and color. Codes 1 to 4 each map to their own string and color, and code 2 uses
     * the activity's primary text color. Any other value falls to the unknown label in pastel
     * gray. For example, a name that yields code 3 shows the upgrade label in pastel red.
     */
    public static void fillTypeView(My2Activity act, TextView typeTv, String backupName) {
        String text;
        int textColor;
        switch (BackupDbManager.get().getBackupType(backupName)) {
            case 1:
                text = act.getString(R.string.backup_typeManual_msg);
                textColor = ContextCompat.getColor(act, R.color.green_pastel);
                break;
            case 2:
                text = act.getString(R.string.backup_typeWorkout_msg);
                textColor = act.color_textColorPrimary;
                break;
            case 3:
                text = act.getString(R.string.backup_typeUpgrade_msg);
                textColor = ContextCompat.getColor(act, R.color.red_pastel);
                break;
            case 4:
                text = act.getString(R.string.backup_typeMigrate_msg);
                textColor = ContextCompat.getColor(act, R.color.blue);
                break;
            default:
                text = act.getString(R.string.backup_typeUnknown_msg);
                textColor = ContextCompat.getColor(act, R.color.gray_pastel);
                break;
        }
        typeTv.setText(text);
        typeTv.setTextColor(textColor);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag

        // A recycled row already holds its ViewHolder, so inflation and view lookups happen only
        // for new rows.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mAct).inflate(R.layout.item_backup, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvName = view.findViewById(R.id.tv_backup);
            viewHolder.tvType = view.findViewById(R.id.tv_type);
            viewHolder.tvSize = view.findViewById(R.id.tv_size);
            viewHolder.ivRemove = view.findViewById(R.id.iv_remove);
            view.setTag(viewHolder);
        }

        // Reads the backing list directly; it is the same list the superclass holds, so both agree
        // on pos.
        final File backup = mBackups.get(pos);
        String name = backup.getName();
        viewHolder.tvName.setText(name);
        viewHolder.tvSize.setText(Formatter.formatShortFileSize(mAct, backup.length()));
        viewHolder.ivRemove.setOnClickListener(v -> {
            // File.delete returns false when the file could not be removed. In that case the row
            // stays and only a toast is shown.
            if (!backup.delete()) {
                Toast.makeText(mAct, R.string.backup_cantRemoveFile_error, Toast.LENGTH_SHORT).show();
            } else {
                mBackups.remove(backup);
                notifyDataSetChanged();
                Toast.makeText(mAct, R.string.backup_fileDeleted_msg, Toast.LENGTH_SHORT).show();
            }
        });

        // Called on every bind so a recycled row never keeps the previous file's label.
        fillTypeView(mAct, viewHolder.tvType, backup.getName());
        return view;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvType;
        TextView tvSize;
        ImageView ivRemove;
    }
}
