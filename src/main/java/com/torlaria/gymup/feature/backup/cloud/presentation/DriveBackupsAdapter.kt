/*
 * Shows Google Drive backup files in a RecyclerView list, one row per GoogleDriveFileHolder, and
 * passes row and delete taps to an optional ActionListener. Items arrive through
 * ListAdapter.submitList, and DiffUtilCallback decides which rows change. Each bind works out a
 * type label and colour from the file name, shows a spinner while the item is being deleted, and
 * builds a size line with a coloured "new" tag for recent files.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.format.DateUtils
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemBackupDriveBinding
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import com.torlaria.gymup.feature.backup.cloud.domain.getBackupType
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType

/**
 * Adapter for showing GoogleDriveFileHolder items
 */
class DriveBackupsAdapter(
    private val themeManager: ThemeManager
) : ListAdapter<GoogleDriveFileHolder, DriveBackupsAdapter.GoogleDriveFileHolderViewHolder>(DiffUtilCallback()) {

    /**
     * The listener is optional; while it is null, taps are ignored.
     */
    var actionListener: ActionListener? = null

    class GoogleDriveFileHolderViewHolder(
        val binding: ItemBackupDriveBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): GoogleDriveFileHolderViewHolder {
        // create a new view
        val binding = ItemBackupDriveBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return GoogleDriveFileHolderViewHolder(binding)
    }

    override fun onBindViewHolder(
        googleDriveFileHolderViewHolder: GoogleDriveFileHolderViewHolder,
        position: Int
    ) {
        // get element from your dataset at this position and replace the
        // contents of the view with that element
        val context = googleDriveFileHolderViewHolder.binding.root.context
        // getItem reads from the list most recently submitted to the ListAdapter, not from a list
        // held by this class.
        val googleDriveFileHolder = getItem(position)

        // A null name skips getBackupType, so the when sees null and falls to the else branch,
        // which shows the unknown-type label in gray.
        val (backupTitle, tintColor) = when (googleDriveFileHolder.name?.let { it.getBackupType() }) {
            BackupType.MANUAL ->
                context.getString(R.string.backup_typeManual2_msg) to
                        context.color(R.color.green_pastel)

            BackupType.WORKOUT ->
                context.getString(R.string.backup_typeWorkout2_msg) to
                        themeManager.themeColors.textColorPrimaryColor

            BackupType.UPGRADE ->
                context.getString(R.string.backup_typeUpgrade2_msg) to
                        context.color(R.color.purple_pastel)

            BackupType.MIGRATE ->
                context.getString(R.string.backup_typeMigrate2_msg) to
                        context.color(R.color.blue)

            else ->
                context.getString(R.string.backup_typeUnknown2_msg) to
                        context.color(R.color.gray_pastel)
        }

        googleDriveFileHolderViewHolder.binding.apply {
            tvBackup.text = googleDriveFileHolder.name
            pbProgress.visibility =
                if (googleDriveFileHolder.isDeleting) View.VISIBLE else View.GONE
            tvType.text = backupTitle
            tvType.setTextColor(tintColor)

            tvSize.text = SpannableStringBuilder().apply {
                // A missing createdTime is replaced by Long.MAX_VALUE before diffToNow. The tag is
                // added only when the result is under 10 minutes, which is 600000 ms.
                if ((googleDriveFileHolder.createdTime?.value ?: Long.MAX_VALUE).diffToNow()
                    < DateUtils.MINUTE_IN_MILLIS * 10
                ) {
                    val newTitle = context.getString(R.string.msg_new)
                    SpannableString(newTitle).apply {
                        setSpan(
                            ForegroundColorSpan(context.color(R.color.red_pastel)),
                            0, newTitle.length, 0
                        )
                        // Inside this apply block, append resolves to the outer
                        // SpannableStringBuilder, because SpannableString has no append. The red
                        // span is copied into the builder through SpannedString.
                        append(SpannedString(this))
                    }
                    append(" • ")
                }
                // formatShortFileSize turns the byte count into a short, locale-aware size such as
                // "1.2 MB".
                append(Formatter.formatShortFileSize(context, googleDriveFileHolder.size))
            }

            // Each bind replaces the click listeners on a recycled row, so every tap reports the
            // item bound most recently at that position.
            root.setOnSafeClickListener {
                actionListener?.onItemClicked(googleDriveFileHolder)
            }
            ivRemove.setOnSafeClickListener {
                actionListener?.onDeleteClicked(googleDriveFileHolder)
            }
        }
    }

    interface ActionListener {
        fun onItemClicked(backup: GoogleDriveFileHolder)
        fun onDeleteClicked(backup: GoogleDriveFileHolder)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<GoogleDriveFileHolder>() {
        /**
         * Rows keep their identity by Drive file id, so a renamed file with the same id is updated
         * in place rather than removed and re-added.
         */
        override fun areItemsTheSame(oldItem: GoogleDriveFileHolder, newItem: GoogleDriveFileHolder): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: GoogleDriveFileHolder, newItem: GoogleDriveFileHolder): Boolean {
            // A full == comparison decides whether a row with the same id must be rebound.
            return oldItem == newItem
        }
    }
}
