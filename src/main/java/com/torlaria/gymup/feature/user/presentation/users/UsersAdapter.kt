/*
 * Shows UserItems in a RecyclerView. Click listeners are attached once per created holder and read
 * the item from the row's tag, which onBindViewHolder sets before binding, so a click reports the
 * item currently bound to that row.
 */
package com.torlaria.gymup.feature.user.presentation.users

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemUserBinding

class UsersAdapter : ListAdapter<UserItem, UserHolder>(DiffUtilCallback()) {

    /**
     * When null, clicks are ignored.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(userItem: UserItem)
        fun onItemEditButtonClick(userItem: UserItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val binding = ItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The cast requires a bound row, since only onBindViewHolder sets the tag.
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as UserItem)
        }
        binding.ibInfo.setOnSafeClickListener {
            actionListener?.onItemEditButtonClick(binding.root.tag as UserItem)
        }
        return UserHolder(binding)
    }

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val userItem = getItem(position)
        holder.binding.root.tag = userItem
        holder.bindView(userItem)
    }

    /**
     * Same user id means the same row; contents then go through UserItem.equals, and only a
     * difference there triggers a rebind.
     */
    private class DiffUtilCallback : DiffUtil.ItemCallback<UserItem>() {

        override fun areItemsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
            return oldItem.user.id == newItem.user.id
        }

        override fun areContentsTheSame(oldItem: UserItem, newItem: UserItem): Boolean {
            return oldItem == newItem
        }
    }
}
