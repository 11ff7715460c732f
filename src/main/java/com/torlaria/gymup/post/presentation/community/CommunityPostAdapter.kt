/*
 * Shows community posts in a RecyclerView and sends row taps, thumbnail taps and the binding of
 * the last row to an optional listener. Click handlers are set up once when each holder is
 * created. onBindViewHolder stores the row's current Post in the root view's tag, and those
 * handlers read it from there. Binding the last position signals that more data should be loaded.
 */
package com.torlaria.gymup.post.presentation.community

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.databinding.ItemPostCommunityBinding
import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo

class CommunityPostAdapter(
    private val programRepo: ProgramRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val localeRepo: LocaleRepo
) : ListAdapter<Post, CommunityPostHolder>(DiffUtilCallback()) {
    var actionListener: ActionListener? = null

    private class DiffUtilCallback : DiffUtil.ItemCallback<Post>() {
        override fun areItemsTheSame(
            old: Post,
            new: Post
        ): Boolean = old.entityType == new.entityType && old.entityId == new.entityId

        override fun areContentsTheSame(
            old: Post,
            new: Post
        ): Boolean =
            old == new
    }

    interface ActionListener {
        fun onImageClick(post: Post)
        fun onItemClick(post: Post)
        fun onLastItemBind()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommunityPostHolder {
        val binding = ItemPostCommunityBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // Holders are reused, so the handler reads the tag set by the latest bind instead of
        // capturing a Post here.
        binding.root.setOnSafeClickListener { v ->
            actionListener?.onItemClick(v.tag as Post)
        }
        binding.ivExerciseImage.setOnSafeClickListener {
            actionListener?.onImageClick(binding.root.tag as Post)
        }

        return CommunityPostHolder(binding, programRepo, thExerciseRepo, localeRepo)
    }

    override fun onBindViewHolder(
        holder: CommunityPostHolder,
        position: Int
    ) {
        val entity = getItem(position)

        // The tag is set on every bind so that later taps refer to the post now shown in this row.
        holder.binding.root.tag = entity
        holder.bindView(entity)

        // For example, with 20 items, binding position 19 fires the callback, and it fires again
        // whenever that last row is bound again.
        if (position == itemCount - 1) {
            // means we need to load more data
            actionListener?.onLastItemBind()
        }
    }
}
