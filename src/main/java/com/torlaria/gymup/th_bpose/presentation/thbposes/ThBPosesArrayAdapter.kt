/*
 * Builds the list rows for ThBPose items and reuses row views through a ViewHolder kept in each
 * row's tag. Each row shows the pose name, with an asterisk added for user-added poses. It shows
 * an image read from the app assets by pose id, or a placeholder, and the last usage date when
 * that time is positive. In selection mode an info button appears, and its clicks go to the
 * ActionListener given to setActionListener. The listener is read when the click happens, so it
 * can be set or replaced after the rows are bound.
 */
package com.torlaria.gymup.th_bpose.presentation.thbposes

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDateOrToday
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.thbpose.domain.ThBPose
import java.io.IOException
import timber.log.Timber

class ThBPosesArrayAdapter(
    private val context: Context,
    thBPoses: List<ThBPose>,
    private val selectionMode: Boolean
) : ArrayAdapter<ThBPose>(context, 0, thBPoses) {

    private var actionListener: ActionListener? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View
        val holder: ViewHolder
        // A new row is inflated and its views are looked up once; a reused row takes the holder
        // from its tag, so every row this adapter hands out must carry a ViewHolder tag.
        if (convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_th_bpose, parent, false)

            holder = ViewHolder()
            holder.tvName = rowView.findViewById(R.id.tv_name) as TextView
            holder.tvLastUsageTime = rowView.findViewById(R.id.tv_lastUsageTime) as TextView
            holder.ivPose = rowView.findViewById(R.id.iv_poseImage) as ImageView
            holder.ibInfo = rowView.findViewById(R.id.ib_info) as ImageButton
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }

        // When the item is null, a reused row is returned unchanged and keeps showing whatever it
        // showed before.
        val thBPose = getItem(position) ?: return rowView

        if (selectionMode) {
            holder.ibInfo.visibility = View.VISIBLE
            // The handler reads the item at this position when it is clicked, not when the row is
            // bound, and the !! throws if that item is null by then.
            holder.ibInfo.setOnSafeClickListener {
                val thBPosePressedInfo = getItem(position)
                actionListener?.onInfoItemClicked(thBPosePressedInfo!!)
            }
        } else {
            holder.ibInfo.visibility = View.GONE
        }

        var thbposeName = thBPose.name ?: ""
        if (thBPose.isAddedByUser) {
            thbposeName = "* $thbposeName"
        }
        holder.tvName.text = thbposeName

        // User-added poses get the placeholder; other poses open th_poses/<id>.jpg, so id 12 opens
        // th_poses/12.jpg, and a missing file is logged and also falls back to the placeholder.
        if (thBPose.isAddedByUser) {
            holder.ivPose.setImageResource(R.drawable.ic_no_image)
        } else {
            try {
                val d = context.assets.open("th_poses/${thBPose.id}.jpg").use { `is` ->
                    Drawable.createFromStream(`is`, null)
                }
                holder.ivPose.setImageDrawable(d)
            } catch (e: IOException) {
                Timber.e(e)
                holder.ivPose.setImageResource(R.drawable.ic_no_image)
            }
        }

        val lastUsageTime = thBPose.lastUsageTime
        // The date is hidden first so a reused row doesn't keep an older date; a null, zero or
        // negative time leaves it hidden.
        holder.tvLastUsageTime.visibility = View.GONE
        if (lastUsageTime != null) {
            if (lastUsageTime > 0) {
                holder.tvLastUsageTime.visibility = View.VISIBLE
                val strLastUsage = lastUsageTime.toHumanDateOrToday(context)
                holder.tvLastUsageTime.text = strLastUsage
            }
        }

        return rowView
    }

    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }

    interface ActionListener {
        fun onInfoItemClicked(pressedThBPose: ThBPose)
    }

    class ViewHolder {
        lateinit var tvName: TextView
        lateinit var tvLastUsageTime: TextView
        lateinit var ivPose: ImageView
        lateinit var ibInfo: ImageButton
    }
}
