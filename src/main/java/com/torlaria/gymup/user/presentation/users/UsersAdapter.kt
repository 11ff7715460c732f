/*
 * Shows UserItems in a RecyclerView and reports row clicks and info-button clicks to an optional
 * ActionListener. onBindViewHolder stores the bound item in the row's tag before binding. The
 * click handlers are set once per created view and read that tag back, so a click reports the item
 * currently shown. Rows are matched by user id, and their contents are compared with
 * UserItem.equals.
 */
package com.torlaria.gymup.user.presentation.users

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemUserBinding

class UsersAdapter : ListAdapter<UserItem, UserHolder>(DiffUtilCallback()) {
    /**
     * While null, clicks are ignored.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(userItem: UserItem)
        fun onItemEditButtonClick(userItem: UserItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val binding = ItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        with(binding.root) {
            setOnSafeClickListener { actionListener?.onItemClick(it.tag as UserItem) }
        }
        with(binding.ibInfo) {
            setOnSafeClickListener {
                actionListener?.onItemEditButtonClick(binding.root.tag as UserItem)
            }
        }
        return UserHolder(binding)
    }

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val item = getItem(position)
        holder.binding.root.tag = item
        holder.bindView(item)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<UserItem>() {
        /**
         * The same user id means the same row, so changes to other fields show as an update rather
         * than a removal and an insertion.
         */
        override fun areItemsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
            return oldItem.user.id == newItem.user.id
        }

        override fun areContentsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
            return oldItem == newItem
        }
    }
}
