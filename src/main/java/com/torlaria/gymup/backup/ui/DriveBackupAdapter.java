/*
 * Adapts Google Drive backup files for the restore chooser. Each row shows the name, the size, a
 * type label from LocalBackupAdapter.fillTypeView and a remove button. Removal is asynchronous: a
 * per-item deleting flag blocks repeat taps, adds a status line under the size and disables the
 * row through isEnabled until the Drive call reports back.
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

import com.torlaria.gymup.R;
import com.torlaria.gymup.backup.model.BackupDbManager;
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;
import com.torlaria.gymup.common.ui.base.ActionInterface;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;

import java.util.ArrayList;

public class DriveBackupAdapter extends ArrayAdapter<GoogleDriveFileHolder> {
    private final My2Activity mAct;
    /**
     * The same list object handed to the superclass, so removing from it changes what the adapter
     * shows.
     */
    private final ArrayList<GoogleDriveFileHolder> mBackups;

    static class ViewHolder {
        TextView tvName;
        TextView tvType;
        TextView tvSize;
        ImageView ivRemove;
    }

    public DriveBackupAdapter(My2Activity act, ArrayList<GoogleDriveFileHolder> backups) {
        super(act, R.layout.item_backup, backups);
        mAct = act;
        mBackups = backups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        android.view.View view = convertView;
        ViewHolder vh;

        // A recycled row carries its ViewHolder in the tag, so its views are not looked up again.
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

        GoogleDriveFileHolder backup = getItem(position);
        String name = backup.getName();

        vh.tvName.setText(name);
        vh.tvSize.setText(Formatter.formatShortFileSize(mAct, backup.getSize()));
        vh.ivRemove.setOnClickListener(v -> {
            // Ignores further taps while the first delete request for this item is still pending.
            if (backup.isDeleting()) return;

            backup.setDeleting(true);
            // Refreshes at once so the row shows the deleting status and becomes disabled before
            // the request returns.
            notifyDataSetChanged();
            String fileId = backup.getId();
            BackupDbManager.get().removeBackup(GoogleApiManager.get().driveServiceHelper, fileId,
                    new ActionInterface() {
                        @Override
                        public void onSuccess() {
                            // On success the item leaves the backing list; on error the flag is
                            // cleared so the row can be selected and deleted again, and the
                            // message is shown in a toast.
                            mBackups.remove(backup);
                            notifyDataSetChanged();
                            Toast.makeText(mAct, R.string.backup_fileDeleted_msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String msg) {
                            backup.setDeleting(false);
                            notifyDataSetChanged();
                            Toast.makeText(mAct, mAct.getString(R.string.error_commonInToast, msg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        });

        LocalBackupAdapter.fillTypeView(mAct, vh.tvType, backup.getName());
        // Runs after the size text is set, so a deleting row shows, for example, 1.2 MB and then
        // the deleting message on the next line.
        if (backup.isDeleting()) {
            vh.tvSize.setText(String.format("%s\n%s", vh.tvSize.getText().toString(),
                    mAct.getString(R.string.backup_fileIsDeleting_msg)));
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows being deleted cannot be picked in the single-choice dialog.
        return !mBackups.get(position).isDeleting();
    }
}
