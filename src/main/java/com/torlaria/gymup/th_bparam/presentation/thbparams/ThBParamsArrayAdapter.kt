/*
 * Binds a list of ThBParam items to rows of R.layout.item_th_bparam, reusing inflated rows through
 * a ViewHolder stored in the view tag. In selection mode each row shows an info button that
 * reports its item to the optional actionListener. User-added items get an asterisk prefix, and a
 * last-usage date appears only when it is positive.
 */
package com.torlaria.gymup.th_bparam.presentation.thbparams

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.TextView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDateOrToday
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.thbparam.domain.ThBParam

class ThBParamsArrayAdapter(
    private val context: Context,
    thBParams: List<ThBParam>,
    private val selectionMode: Boolean
) : ArrayAdapter<ThBParam>(context, 0, thBParams) {

    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onInfoItemClicked(thBParam: ThBParam?)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View
        if (convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_th_bparam, parent, false)
            holder = ViewHolder().apply {
                tvName = rowView.findViewById(R.id.tv_name)
                tvLastUsageTime = rowView.findViewById(R.id.tv_lastUsageTime)
                ibInfo = rowView.findViewById(R.id.ib_info)
            }
            rowView.tag = holder
        } else {
            rowView = convertView
            // A recycled row carries the holder set when it was first inflated, so the
            // findViewById calls are not repeated.
            holder = rowView.tag as ViewHolder
        }
        // A null item returns the row without rebinding it.
        val thBParam = getItem(position) ?: return rowView

        if (selectionMode) {
            holder.ibInfo.visibility = View.VISIBLE
            holder.ibInfo.setOnSafeClickListener {
                // Looks up the item at click time by the captured position instead of reusing
                // thBParam.
                val curThBParam = getItem(position)
                actionListener?.onInfoItemClicked(curThBParam)
            }
        } else {
            holder.ibInfo.visibility = View.GONE
        }

        var name = thBParam.name
        if (thBParam.isAddedByUser) {
            name = "* $name"
        }
        holder.tvName.text = name

        val lastUsageTime = thBParam.lastUsageTime
        // Reset to GONE first because a recycled row may still show the previous item's date.
        holder.tvLastUsageTime.visibility = View.GONE
        if (lastUsageTime != null && lastUsageTime > 0) {
            holder.tvLastUsageTime.visibility = View.VISIBLE
            holder.tvLastUsageTime.text = lastUsageTime.toHumanDateOrToday(context)
        }

        return rowView
    }

    class ViewHolder {
        lateinit var tvName: TextView
        lateinit var ibInfo: ImageButton
        lateinit var tvLastUsageTime: TextView
    }
}
