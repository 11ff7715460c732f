/*
 * Shows a list of cloud backup entries, one row each with its name, short file size and a
 * colour-coded type label, and lets the user delete an entry. getView reuses recycled rows through
 * a holder kept in the view tag, then fillBackupViews binds the item at that position. A delete
 * tap sets the item's isProcessing flag, which disables the row through isEnabled and adds a
 * deleting note under the size. The repo callback then either removes the item from the shared
 * backups list or clears the flag, and each step refreshes the list.
 */
package com.torlaria.gymup.backup.presentation

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.domain.CloudBackupDbRepo
import com.torlaria.gymup.backup.domain.GoogleDriveFileHolder
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.common.domain.ThemeRepo
import com.torlaria.gymup.common.presentation.base.ActionInterface

/**
 * backups is the same list handed to ArrayAdapter, so removing from it in the delete callback
 * changes what getItem and the row count return.
 */
class DriveBackupAdapter(
    context: Context, private val backups: ArrayList<GoogleDriveFileHolder>,
    private val themeRepo: ThemeRepo, private val cloudBackupDbRepo: CloudBackupDbRepo
) :
    ArrayAdapter<GoogleDriveFileHolder>(context, R.layout.item_backup, backups) {

    /**
     * Holds a row's child views so recycled rows skip findViewById; it is filled once per inflated
     * view and stored in that view's tag.
     */
    class ViewHolder {
        lateinit var tvName: TextView
        lateinit var tvType: TextView
        lateinit var tvSize: TextView
        lateinit var ivShare: ImageView
        lateinit var ivRemove: ImageView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        if (convertView != null) {
            view = convertView
            // Recycled views here come from the else branch below, which always sets a ViewHolder
            // as the tag.
            viewHolder = convertView.tag as ViewHolder
        } else {
            view = View.inflate(context, R.layout.item_backup, null)
            viewHolder = ViewHolder()
            viewHolder.tvName = view.findViewById(R.id.tv_backup)
            viewHolder.tvType = view.findViewById(R.id.tv_type)
            viewHolder.tvSize = view.findViewById(R.id.tv_size)
            viewHolder.ivShare = view.findViewById(R.id.iv_share)
            viewHolder.ivRemove = view.findViewById(R.id.iv_remove)
            view.tag = viewHolder
        }

        //заполняем views бэкапа
        getItem(position)?.let { fillBackupViews(viewHolder, it) }

        return view
    }

    private fun fillBackupViews(viewHolder: ViewHolder, backup: GoogleDriveFileHolder) {
        // The share icon is hidden on every bind, so no row in this list shows it.
        viewHolder.ivShare.visibility = View.GONE

        // имя
        viewHolder.tvName.text = backup.name

        // размер
        viewHolder.tvSize.text = Formatter.formatShortFileSize(
            context, backup.size
        )
        // The listener is set again on each bind, so a recycled row acts on the backup now bound
        // to it. The isProcessing check ignores further taps while a removal is pending.
        viewHolder.ivRemove.setOnSafeClickListener {
            if (backup.isProcessing) return@setOnSafeClickListener
            backup.isProcessing = true
            notifyDataSetChanged()
            cloudBackupDbRepo.removeBackup(backup.id, object : ActionInterface {
                override fun onSuccess() {
                    backups.remove(backup)
                    notifyDataSetChanged()
                    context.toast(R.string.backup_fileDeleted_msg)
                }

                override fun onError(msg: String?) {
                    backup.isProcessing = false
                    notifyDataSetChanged()
                    context.toast(context.getString(R.string.error_commonInToast, msg))
                }
            })
        }

        // тип
        var type: String
        var typeColor: Int
        // The type is worked out from the file name alone, and `!!` throws if the name is null.
        // Any other type falls through to the unknown label in gray.
        when (cloudBackupDbRepo.getBackupType(backup.name!!)) {
            BackupType.MANUAL -> {
                type = context.getString(R.string.backup_typeManual2_msg)
                typeColor = context.color(R.color.green_pastel)
            }
            BackupType.WORKOUT -> {
                type = context.getString(R.string.backup_typeWorkout2_msg)
                typeColor = themeRepo.themeColors.textColorPrimaryColor
            }
            BackupType.MIGRATE -> {
                type = context.getString(R.string.backup_typeMigrate2_msg)
                typeColor = context.color(R.color.blue)
            }
            BackupType.UPGRADE -> {
                type = context.getString(R.string.backup_typeUpgrade2_msg)
                typeColor = context.color(R.color.purple_pastel)
            }
            else -> {
                type = context.getString(R.string.backup_typeUnknown2_msg)
                typeColor = context.color(R.color.gray_pastel)
            }
        }
        viewHolder.tvType.text = type
        viewHolder.tvType.setTextColor(typeColor)


        // This runs after the size text is set, so a size such as "2.0 MB" gets a newline and the
        // deleting message after it. A later bind without the flag writes the plain size again.
        if (backup.isProcessing) {
            viewHolder.tvSize.text = String.format("%s\n%s",
                viewHolder.tvSize.text.toString(), context.getString(
                    R.string.backup_fileIsDeleting_msg
                ))
        }
    }

    /**
     * A row is disabled only while its backup's isProcessing is true, so a pending removal can't
     * be clicked.
     */
    override fun isEnabled(position: Int): Boolean {
        return backups[position]?.isProcessing != true
    }
}
