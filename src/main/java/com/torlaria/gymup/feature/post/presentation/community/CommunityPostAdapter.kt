/*
 * Shows community posts in a RecyclerView and sends clicks and an end-of-list signal to an
 * optional listener. Click handlers are attached once for each holder in onCreateViewHolder. They
 * read the Post from the root view's tag, which onBindViewHolder sets before handing rendering to
 * CommunityPostHolder. The tag therefore has to be set on every bind, or a recycled row would
 * report the post it showed before. The repos and locale manager are passed through unchanged to
 * each holder.
 */
package com.torlaria.gymup.feature.post.presentation.community

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemPostCommunityBinding
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo

class CommunityPostAdapter(
    private val thProgramRepo: ThProgramRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val localeManager: LocaleManager
) : ListAdapter<Post, CommunityPostHolder>(DiffUtilCallback()) {

    /**
     * Null until a caller assigns it. Every callback goes through a safe call, so events are
     * silently dropped while it is unset.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityPostHolder {
        val binding = ItemPostCommunityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnSafeClickListener { v ->
            actionListener?.onItemClick((v.tag as Post)) }
        // Image taps read the post from the root's tag, not the image's, since only the root is
        // tagged in onBindViewHolder.
        binding.ivExerciseImage.setOnSafeClickListener {
            actionListener?.onImageClick(binding.root.tag as Post)
        }
        return CommunityPostHolder(binding, thProgramRepo, thExerciseRepo, localeManager)
    }

    override fun onBindViewHolder(holder: CommunityPostHolder, position: Int) {
        val post: Post = getItem(position)
        holder.binding.root.tag = post
        holder.bindView(post)
        // Fires each time the final position binds. For example, with 20 items it fires when
        // position 19 binds, and again whenever that row is rebound.
        if (position == this.itemCount - 1) { // last item is binding
            actionListener?.onLastItemBind()
        }
    }

    /**
     * Interface for callbacks to be invoked by the adapter.
     */
    interface ActionListener {
        fun onItemClick(post: Post)
        fun onImageClick(post: Post)
        fun onLastItemBind()
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<Post>() {

        /**
         * Rows match when both entityType and entityId are equal. Other fields can then change
         * without the row counting as new, and areContentsTheSame uses == to decide whether to
         * rebind.
         */
        override fun areItemsTheSame(oldItem: Post, newItem: Post) =
            oldItem.entityType == newItem.entityType &&
                    oldItem.entityId == newItem.entityId

        override fun areContentsTheSame(oldItem: Post, newItem: Post): Boolean =
            oldItem == newItem
    }
}
