/*
 * Lists backup files stored on Google Drive, one row per file, with name, type label, size and a
 * remove icon. getView reuses rows through a ViewHolder kept in the view tag. The remove icon
 * starts an asynchronous delete through BackupDbManager. A per-item deleting flag is shared by
 * getView, the click handler and isEnabled: it blocks repeat deletes, disables the row and adds an
 * in-progress note under the size. The delete callback then either drops the item from the list or
 * clears the flag.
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

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.backup.BackupDbManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;
import com.torlaria.gymup.presentation.base.ActionInterface;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

import java.util.ArrayList;

public class DriveBackupAdapter extends ArrayAdapter<GoogleDriveFileHolder> {
    private final My2Activity mAct;
    /**
     * The same list is passed to the ArrayAdapter superclass, so removing an item from it changes
     * what the adapter shows once notifyDataSetChanged runs.
     */
    private final ArrayList<GoogleDriveFileHolder> mBackups;

    public DriveBackupAdapter(My2Activity act, ArrayList<GoogleDriveFileHolder> backups) {
        super(act, R.layout.item_backup, backups);
        mAct = act;
        mBackups = backups;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag

        // A recycled row already carries its ViewHolder in the tag, so only a new row is inflated
        // and has its child views looked up.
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

        final GoogleDriveFileHolder backup = getItem(pos);
        String name = backup.getName();
        viewHolder.tvName.setText(name);
        viewHolder.tvSize.setText(Formatter.formatShortFileSize(mAct, backup.getSize()));
        // The listener is replaced on every bind, so a recycled row always acts on the item now
        // shown at pos.
        viewHolder.ivRemove.setOnClickListener(v -> {
            // A second tap while a delete is pending is ignored. Setting the flag also makes
            // isEnabled return false and adds the deleting note on redraw.
            if (backup.isDeleting()) {
                return;
            }
            backup.setDeleting(true);
            notifyDataSetChanged();
            String fileId = backup.getId();
            BackupDbManager.get().removeBackup(GoogleApiManager.get().driveServiceHelper, fileId, new ActionInterface() {
                @Override
                public void OnSuccess() {
                    // On success the item leaves the backing list for good and the list is
                    // redrawn.
                    mBackups.remove(backup);
                    notifyDataSetChanged();
                    Toast.makeText(mAct, R.string.backup_fileDeleted_msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnError(String msg) {
                    // Clearing the flag on error makes the row selectable and removable again.
                    backup.setDeleting(false);
                    notifyDataSetChanged();
                    Toast.makeText(mAct, mAct.getString(R.string.error_commonInToast, msg), Toast.LENGTH_SHORT).show();
                }
            });
        });

        LocalBackupAdapter.fillTypeView(mAct, viewHolder.tvType, backup.getName());
        // This runs after the size text is set above, so the note becomes a second line, such as
        // the formatted size followed by the deleting message.
        if (backup.isDeleting()) {
            viewHolder.tvSize.setText(String.format("%s\n%s", viewHolder.tvSize.getText().toString(),
                    mAct.getString(R.string.backup_fileIsDeleting_msg)));
        }
        return view;
    }

    @Override
    public boolean isEnabled(int pos) {
        // A row whose delete is still in flight cannot be selected.
        return !mBackups.get(pos).isDeleting();
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvType;
        TextView tvSize;
        ImageView ivRemove;
    }
}
