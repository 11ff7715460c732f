/*
 * Displays Google Drive backup entries in a RecyclerView. Each row shows the file name, a colored
 * type label taken from that name, a progress bar while the entry is being deleted, and a size
 * line that starts with a red "new" marker for recent backups. Lists are submitted through
 * ListAdapter, which diffs entries by id for identity and by equality for content, so only changed
 * rows are rebound. Taps on a row and on its remove icon are passed to the optional
 * actionListener, which the owner sets.
 */
package com.torlaria.gymup.backup.presentation

import android.text.SpannableString
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.buildSpannedString
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.domain.getBackupType
import com.torlaria.gymup.backup.domain.GoogleDriveFileHolder
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.databinding.ItemBackupDriveBinding

internal class DriveBackupsAdapter(
    private val themeManager: ThemeManager
) : ListAdapter<GoogleDriveFileHolder, DriveBackupsAdapter.GoogleDriveFileHolderViewHolder>(
    DiffUtilCallback()
) {

    /**
     * The owner assigns this listener; while it is null, taps on a row or on its remove icon have
     * no effect.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): GoogleDriveFileHolderViewHolder {
        val binding = ItemBackupDriveBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return GoogleDriveFileHolderViewHolder(binding)
    }

    override fun onBindViewHolder(googleDriveFileHolderViewHolder: GoogleDriveFileHolderViewHolder, position: Int) {
        val context = googleDriveFileHolderViewHolder.binding.root.context
        val googleDriveFileHolder = getItem(position)

        // A null creation time becomes Long.MAX_VALUE before diffToNow is applied. The row counts
        // as new only when that difference is below 600,000 (10 * 60 * 1000).
        val isNew = (googleDriveFileHolder.createdTime?.value ?: Long.MAX_VALUE).diffToNow() < 10 * 60 * 1000

        // A null name makes the subject null, so it falls to the else branch with the unknown
        // label in gray, as any unmatched type does. WORKOUT takes its color from the current
        // theme instead of a fixed resource.
        val (typeText, typeColor) = when (googleDriveFileHolder.name?.getBackupType()) {
            BackupType.MANUAL -> Pair(
                context.getString(R.string.backup_typeManual2_msg),
                context.color(R.color.green_pastel)
            )
            BackupType.WORKOUT -> Pair(
                context.getString(R.string.backup_typeWorkout2_msg),
                themeManager.getThemeColors().textColorPrimaryColor
            )
            BackupType.UPGRADE -> Pair(
                context.getString(R.string.backup_typeUpgrade2_msg),
                context.color(R.color.purple_pastel)
            )
            BackupType.MIGRATE -> Pair(
                context.getString(R.string.backup_typeMigrate2_msg),
                context.color(R.color.blue)
            )
            else -> Pair(
                context.getString(R.string.backup_typeUnknown2_msg),
                context.color(R.color.gray_pastel)
            )
        }

        googleDriveFileHolderViewHolder.binding.apply {
            tvBackup.text = googleDriveFileHolder.name
            // The progress bar is visible only while this entry's isDeleting flag is true.
            pbProgress.isVisible = googleDriveFileHolder.isDeleting
            tvType.text = typeText
            tvType.setTextColor(typeColor)
            // For a new entry the line reads as the "new" text spanned entirely in red_pastel (0
            // to its length), then " • ", then the short file size, e.g. "New • 1.2 MB". Older
            // entries show the size alone.
            tvSize.text = buildSpannedString {
                if (isNew) {
                    append(SpannableString(context.getString(R.string.msg_new)).apply {
                        setSpan(
                            ForegroundColorSpan(context.color(R.color.red_pastel)),
                            0,
                            length,
                            0
                        )
                    })
                    append(" • ")
                }
                append(Formatter.formatShortFileSize(context, googleDriveFileHolder.size))
            }
            // Listeners are set again on every bind, so a recycled view reports the entry that is
            // bound to it now rather than one from an earlier position.
            root.setOnSafeClickListener {
                actionListener?.onItemClicked(googleDriveFileHolder)
            }
            ivRemove.setOnSafeClickListener {
                actionListener?.onDeleteClicked(googleDriveFileHolder)
            }
        }
    }

    /**
     * Receives row taps and remove-icon taps, each with the entry that was bound to the tapped
     * row.
     */
    interface ActionListener {
        fun onDeleteClicked(backup: GoogleDriveFileHolder)
        fun onItemClicked(backup: GoogleDriveFileHolder)
    }

    class GoogleDriveFileHolderViewHolder(val binding: ItemBackupDriveBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Rows with the same id count as the same item. They are rebound only when the two holders are
     * not equal under ==.
     */
    private class DiffUtilCallback : DiffUtil.ItemCallback<GoogleDriveFileHolder>() {
        override fun areItemsTheSame(
            oldItem: GoogleDriveFileHolder,
            newItem: GoogleDriveFileHolder
        ): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: GoogleDriveFileHolder,
            newItem: GoogleDriveFileHolder
        ): Boolean = oldItem == newItem
    }
}
