/*
 * Shows local backups as a list, each row giving a name, a colored type label and a size line.
 * Lists are handed to the ListAdapter, and DiffUtilCallback matches rows by path so that only
 * changed rows rebind. onBindViewHolder reads the item, chooses label text and color by type,
 * marks recent files as new, and routes row, share and remove taps to the optional actionListener
 * set by the caller.
 */
package com.torlaria.gymup.backup_local.presentation

import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.buildSpannedString
import androidx.core.text.toSpannable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.backup_local.domain.entity.LocalBackup
import com.torlaria.gymup.backup_local.domain.entity.type
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.databinding.ItemBackupBinding

/**
 * themeManager is used only for the WORKOUT label color, so that label follows the current theme.
 */
class LocalBackupsAdapter(
    private val themeManager: ThemeManager
) : ListAdapter<LocalBackup, LocalBackupsAdapter.LocalBackupViewHolder>(DiffUtilCallback()) {

    interface ActionListener {
        fun onItemClicked(localBackup: LocalBackup)
        fun onDeleteClicked(localBackup: LocalBackup)
        fun onShareClicked(localBackup: LocalBackup)
    }

    class LocalBackupViewHolder(val binding: ItemBackupBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Each click lambda reads this field at click time, so a listener set after binding still gets
     * clicks, and a null listener makes taps do nothing.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): LocalBackupViewHolder {
        val itemBinding = ItemBackupBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return LocalBackupViewHolder(itemBinding)
    }

    override fun onBindViewHolder(localBackupViewHolder: LocalBackupViewHolder, position: Int) {
        val context = localBackupViewHolder.binding.root.context
        val localBackup = getItem(position)

        // Any type without its own branch falls to the gray unknown label.
        val (typeStr, typeColor) = when (localBackup.type) {
            BackupType.MANUAL -> Pair(
                context.getString(R.string.backup_typeManual2_msg),
                context.color(R.color.green_pastel)
            )

            BackupType.WORKOUT -> Pair(
                context.getString(R.string.backup_typeWorkout2_msg),
                themeManager.themeColors.textColorPrimaryColor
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

        with(localBackupViewHolder.binding) {
            tvBackup.text = localBackup.name
            tvType.text = typeStr
            tvType.setTextColor(typeColor)
            tvSize.text = buildSpannedString {
                // A file counts as new when diffToNow is below 600,000, which is 10 × 60,000 and
                // ten minutes in milliseconds. For example, a file changed 3 minutes ago shows the
                // red new text, then " • ", then its size.
                if (localBackup.lastModified.diffToNow() < 10 * 60_000L/*MILLIS_IN_MINUTE*/) {
                    val newText = context.getString(R.string.msg_new)
                    val coloredText = newText.toSpannable().apply {
                        setSpan(
                            ForegroundColorSpan(context.color(R.color.red_pastel)),
                            0,
                            newText.length,
                            0
                        )
                    }
                    append(coloredText)
                    append(" • ")
                }
                // The size is in bytes and is shortened to a readable unit, such as kB or MB, for
                // the current locale.
                append(Formatter.formatShortFileSize(context, localBackup.size))
            }

            // Each lambda captures the LocalBackup bound here, so after a rebind, clicks report
            // the new item.
            root.setOnSafeClickListener {
                actionListener?.onItemClicked(localBackup)
            }
            ivShare.setOnSafeClickListener {
                actionListener?.onShareClicked(localBackup)
            }
            ivRemove.setOnSafeClickListener {
                actionListener?.onDeleteClicked(localBackup)
            }
        }
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<LocalBackup>() {
        override fun areItemsTheSame(oldItem: LocalBackup, newItem: LocalBackup): Boolean {
            // The path identifies a backup, so a renamed path counts as a different item, not an
            // update.
            return oldItem.path == newItem.path
        }

        override fun areContentsTheSame(oldItem: LocalBackup, newItem: LocalBackup): Boolean {
            // This relies on LocalBackup's equals, so a changed size or lastModified triggers a
            // rebind.
            return oldItem == newItem
        }
    }
}
