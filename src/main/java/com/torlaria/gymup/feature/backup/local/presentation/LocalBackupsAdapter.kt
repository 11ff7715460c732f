/*
 * Renders LocalBackup items in a RecyclerView, showing each one's name, a colored type label and
 * its size, with a red "new" marker for recent files. The owner supplies items through
 * ListAdapter.submitList. DiffUtilCallback decides which rows changed by matching items on path
 * and then comparing them with equals. Taps on a row, its share icon and its remove icon go to the
 * optional actionListener; while it is null, taps do nothing.
 */
package com.torlaria.gymup.feature.backup.local.presentation

import android.text.SpannableString
import android.text.format.DateUtils
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.buildSpannedString
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemBackupBinding
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.domain.entity.getType

class LocalBackupsAdapter(private val themeManager: ThemeManager) :
    ListAdapter<LocalBackup, LocalBackupsAdapter.LocalBackupViewHolder>(DiffUtilCallback()) {

    /**
     * This is nullable so rows can bind before a listener is attached. The click handlers read it
     * at click time, not bind time, so a later assignment still takes effect.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): LocalBackupViewHolder {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        val binding = ItemBackupBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup, false
        )
        return LocalBackupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LocalBackupViewHolder, position: Int) {
        val context = holder.binding.root.context
        val item = getItem(position)

        // Maps the backup type to a label and a text color. For example, WORKOUT uses the theme's
        // primary text color, while the other types use fixed palette colors. Any type not listed
        // falls through to the gray unknown label.
        val backupType = when (item.getType()) {
            BackupType.MANUAL -> {
                Pair(
                    context.getString(R.string.backup_typeManual2_msg),
                    context.color(R.color.green_pastel)
                )
            }

            BackupType.WORKOUT -> {
                Pair(
                    context.getString(R.string.backup_typeWorkout2_msg),
                    themeManager.themeColors.textColorPrimaryColor
                )
            }

            BackupType.UPGRADE -> {
                Pair(
                    context.getString(R.string.backup_typeUpgrade2_msg),
                    context.color(R.color.purple_pastel)
                )
            }

            BackupType.MIGRATE -> {
                Pair(
                    context.getString(R.string.backup_typeMigrate2_msg),
                    context.color(R.color.blue)
                )
            }

            else -> {
                Pair(
                    context.getString(R.string.backup_typeUnknown2_msg),
                    context.color(R.color.gray_pastel)
                )
            }
        }

        holder.binding.apply {
            tvBackup.text = item.name
            tvType.text = backupType.first
            tvType.setTextColor(backupType.second)
            // The result is either "label • size" or just the size. For example, a backup modified
            // two hours ago shows only its formatted size.
            tvSize.text = buildSpannedString {
                // Backups modified within the last 10 minutes get a "new" label
                if (item.lastModified.diffToNow() < DateUtils.MINUTE_IN_MILLIS * 10) {
                    val sourceStr = context.getString(R.string.msg_new)
                    val spannableString = SpannableString(sourceStr)
                    // Colors the whole label, from 0 to its length, and passes 0 as the span
                    // flags.
                    spannableString.setSpan(
                        ForegroundColorSpan(context.color(R.color.red_pastel)),
                        0, sourceStr.length, 0
                    )

                    append(spannableString)
                    append(" • ")
                }
                // Formats item.size, given in bytes, into a short unit string for the context's
                // locale.
                append(Formatter.formatShortFileSize(context, item.size))
            }

            // Listeners are set again on every bind and capture this position's item, so a
            // recycled row always reports the backup it currently shows.
            root.setOnSafeClickListener {
                actionListener?.onItemClicked(item)
            }

            ivShare.setOnSafeClickListener {
                actionListener?.onShareClicked(item)
            }

            ivRemove.setOnSafeClickListener {
                actionListener?.onDeleteClicked(item)
            }
        }
    }

    interface ActionListener {
        fun onItemClicked(localBackup: LocalBackup)
        fun onShareClicked(localBackup: LocalBackup)
        fun onDeleteClicked(localBackup: LocalBackup)
    }

    /**
     * Exposes the binding so onBindViewHolder can reach the row's views directly.
     */
    class LocalBackupViewHolder(val binding: ItemBackupBinding) :
        RecyclerView.ViewHolder(binding.root)

    private class DiffUtilCallback : DiffUtil.ItemCallback<LocalBackup>() {
        /**
         * Identity is the file path. Two entries with the same path count as the same row, even if
         * their size or date changed.
         */
        override fun areItemsTheSame(oldItem: LocalBackup, newItem: LocalBackup) =
            oldItem.path == newItem.path

        /**
         * Relies on LocalBackup's equals. When it reports a difference for the same path, that row
         * is rebound.
         */
        override fun areContentsTheSame(oldItem: LocalBackup, newItem: LocalBackup) =
            oldItem == newItem
    }
}
