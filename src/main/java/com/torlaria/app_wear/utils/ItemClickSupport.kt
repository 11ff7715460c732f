/*
 * Turns taps on RecyclerView children into one callback that carries the adapter position. addTo
 * reuses the instance stored in the item_click_support tag, or creates one whose init stores
 * itself there and starts watching child attachment. Children attached later get the shared click
 * listener only while an item listener is set. setOnItemClickListener also updates the children
 * that are already attached.
 */
package com.torlaria.app_wear.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.app_wear.R

/**
 * Item clicks for a RecyclerView: each attached child gets a click listener that reports its
 * adapter position. One instance per RecyclerView, kept in the view's tag.
 */
class ItemClickSupport private constructor(private val recyclerView: RecyclerView) {
    private var onItemClickListener: OnItemClickListener? = null

    private val onClickListener = View.OnClickListener { v ->
        val position = recyclerView.getChildAdapterPosition(v)
        // A view whose item was removed reports NO_POSITION, and its click is dropped.
        if (position != RecyclerView.NO_POSITION)
            onItemClickListener?.onItemClicked(recyclerView, position, v)
    }

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            if (onItemClickListener != null)
                view.setOnClickListener(onClickListener)
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    }

    init {
        recyclerView.setTag(R.id.item_click_support, this)
        recyclerView.addOnChildAttachStateChangeListener(attachListener)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?): ItemClickSupport {
        onItemClickListener = listener
        for (i in 0 until recyclerView.childCount)
            // Passing null also clears the click listeners of the children already attached.
            recyclerView.getChildAt(i).setOnClickListener(if (listener != null) onClickListener else null)
        return this
    }

    interface OnItemClickListener {
        fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View)
    }

    companion object {
        fun addTo(view: RecyclerView): ItemClickSupport {
            return view.getTag(R.id.item_click_support) as? ItemClickSupport ?: ItemClickSupport(view)
        }
    }
}
