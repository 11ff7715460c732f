/*
 * Shows one `Note` as a list row with title, text and compose time. It forwards clicks, long
 * clicks and drag-handle touches to an optional listener. `bindView` sets the selection
 * background, while `onItemSelected` and `onItemClear` override it during a drag. Callbacks pass
 * `adapterPosition` at the moment of the event, not a position captured at bind time.
 */
package com.torlaria.gymup.note.presentation

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.feature.note.domain.model.Note

class NoteHolder(
  view: View,
  private val actionListener: ActionListener?
) : RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
  private val context = view.context
  private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
  private val tvText: TextView = view.findViewById(R.id.tvText)
  private val tvComposeTime: TextView = view.findViewById(R.id.tv_composeTime)
  private val ivDragHandle: ImageView = view.findViewById(R.id.iv_drag)


  /**
   * Listeners are installed only when `actionListener` is non-null; otherwise the row only
   * displays data.
   */
  init {
    actionListener?.let {
      view.setOnClickListener { _ -> actionListener.onItemClick(adapterPosition) }
      view.setOnLongClickListener { _ ->
        actionListener.onItemLongClick(adapterPosition)
        // Returning true consumes the long press.
        true
      }
      // Only `ACTION_DOWN` on the handle starts a drag and consumes the event; every other action
      // returns false and passes through.
      ivDragHandle.setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
          actionListener.onItemDrag(this)
          return@setOnTouchListener true
        }
        return@setOnTouchListener false
      }
    }
  }

  fun bindView(note: Note, selected: Boolean, hideDragHandles: Boolean) {
    val checkedBackgroundColor = "#7F7F7F7F".toColorInt()
    itemView.setBackgroundColor(if (selected) checkedBackgroundColor else Color.TRANSPARENT)

    // Each view is reset to `GONE` before the null check because holders are recycled, so content
    // from a previously bound note could otherwise stay visible.
    tvTitle.visibility = View.GONE
    if (note.title != null) {
      tvTitle.visibility = View.VISIBLE
      tvTitle.text = MyLib.getDotVal(note.color, note.title)
    }
    tvText.visibility = View.GONE
    if (note.text != null) {
      tvText.visibility = View.VISIBLE
      // `note.color` goes through `MyLib.getDotVal` with the first shown field only: the title
      // when it exists, otherwise the text.
      if (note.title != null) {
        tvText.text = note.text
      } else {
        tvText.text = MyLib.getDotVal(note.color, note.text)
      }
    }
    ivDragHandle.visibility = if (hideDragHandles) View.GONE else View.VISIBLE
    // `addingTime` is asserted non-null, so binding a note without it throws
    // `NullPointerException`.
    tvComposeTime.text = DateUtils.getMyDateTime2(context, note.addingTime!!)
  }

  interface ActionListener {
    fun onItemClick(position: Int)
    fun onItemLongClick(position: Int)
    fun onItemDrag(viewHolder: NoteHolder)
  }

  override fun onItemSelected() {
    itemView.setBackgroundColor(Color.GRAY)
  }

  /**
   * This resets to transparent, not to the grey selection colour `bindView` may have set, until
   * the row is bound again.
   */
  override fun onItemClear() {
    itemView.setBackgroundColor(Color.TRANSPARENT)
  }
}
