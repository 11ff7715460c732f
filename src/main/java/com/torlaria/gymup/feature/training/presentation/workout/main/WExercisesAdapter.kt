package com.torlaria.gymup.feature.training.presentation.workout.main

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemWexerciseBinding
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetLastSetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase

class WExercisesAdapter(
    private val hideImages: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val localeManager: LocaleManager,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager,
    private val getLastSetUseCase: GetLastSetUseCase,
    private val entityResHelper: EntityResHelper,
) : ListAdapter<WExerciseItem, WExerciseHolder>(DiffUtilCallback()), ItemTouchHelperAdapter {
    /**
     * Clicks, moves and drags are ignored while this is null.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(wExerciseItem: WExerciseItem)
        fun onItemLongClick(wExerciseItem: WExerciseItem)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemDrag(viewHolder: WExerciseHolder)
        fun onImageClick(wExerciseItem: WExerciseItem, thExerciseId: Long)
    }

    /**
     * Создает и возвращает ViewHolder для отображения элемента списка упражнений.
     *
     * Этот метод вызывается RecyclerView для создания ViewHolder, когда ему требуется
     * визуальное представление элемента списка. Внутри метода происходит инфлейт макета
     * для элемента списка, а также настройка слушателей событий.
     *
     * @param parent ViewGroup, который будет содержать создаваемый ViewHolder.
     * @param viewType тип представления создаваемого элемента.
     * @return новый экземпляр ViewHolder, соответствующий переданному ViewGroup.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WExerciseHolder {
        val binding = ItemWexerciseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The holder is built before the listeners are attached so that the drag-handle listener
        // can capture it and pass it to onItemDrag.
        val holder = WExerciseHolder(
            binding = binding,
            hideImages = hideImages,
            workoutRepo = workoutRepo,
            wExerciseRepo = wExerciseRepo,
            getWExerciseStateUseCase = getWExerciseStateUseCase,
            localeManager = localeManager,
            thExerciseRepo = thExerciseRepo,
            borderSettings = themeManager.borderSettings,
            getLastSetUseCase = getLastSetUseCase,
            entityResHelper = entityResHelper,
        )
        binding.root.setOnSafeClickListener { view ->
            actionListener?.also {
                val item = view.tag as WExerciseItem
                it.onItemClick(item)
            }
        }
        binding.root.setOnLongClickListener { view ->
            actionListener?.also {
                val item = view.tag as WExerciseItem
                it.onItemLongClick(item)
            }
            // Returning true consumes the long press, so onItemClick does not also fire for the
            // same gesture.
            true
        }
        binding.ivDrag.setOnTouchListener { _ /* view */, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Drag starts as soon as the handle is pressed, not after a long press, and
                // returning true consumes that press.
                actionListener?.onItemDrag(holder)
                true
            } else
                false
        }

        return holder
    }

    /**
     * Привязывает данные элемента списка [WExerciseItem] к ViewHolder.
     *
     * Этот метод вызывается RecyclerView для отображения данных, относящихся к определённой позиции
     * в списке. В этом методе происходит связывание данных элемента списка с элементами UI
     * в ViewHolder.
     *
     * @param holder ViewHolder, который необходимо обновить данными из элемента списка.
     * @param position позиция элемента в списке, который нужно отобразить.
     */
    override fun onBindViewHolder(holder: WExerciseHolder, position: Int) {
        val item = getItem(position).also {
            // The click listeners are attached once per holder in onCreateViewHolder, but holders
            // are reused, so the current item is stored in the root tag on every bind for those
            // listeners to read.
            holder.binding.root.tag = it
        }
        holder.bindView(item) {
            actionListener?.onImageClick(item, it)
        }
    }

    /**
     * Метод, отвечающий за логику перемещения элементов внутри списка.
     *
     * Проверяет, возможно ли перемещение элементов из одной позиции в другую, с учетом текущего
     * состояния упражнения [WExerciseState] в целевой позиции. Если упражнение завершено или
     * в процессе выполнения, перемещение невозможно.
     *
     * @param fromPosition исходная позиция перемещаемого элемента.
     * @param toPosition целевая позиция элемента, куда его необходимо переместить.
     * @return `true`, если перемещение разрешено; иначе `false`.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Получаем состояние упражнения (WExerciseState) для целевой позиции.
        val state = getWExerciseStateUseCase(currentList[toPosition].wExercise)

        // Проверяем, можно ли перемещать элемент. Перемещение невозможно для упражнений,
        // которые завершены или находятся в процессе выполнения.
        return if (state == WExerciseState.WEXERCISE_FINISHED ||
            state == WExerciseState.WEXERCISE_IN_PROCESS ||
            state == WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
        ) {
            // The state checked is the one at the target position, so no item can be moved onto a
            // finished or in-process exercise. Returning false leaves the list unchanged.
            false
        } else {
            // Убеждаемся, что целевая позиция находится в допустимых пределах списка.
            if (toPosition < currentList.size) {
                // Уведомляем слушатель о достигнутом перемещении.
                actionListener?.onItemMoved(fromPosition, toPosition)
                // Уведомляем адаптер о том, что элемент был перемещен.
                notifyItemMoved(fromPosition, toPosition)
            }
            true
        }
    }

    /**
     * Swipe-to-dismiss is part of ItemTouchHelperAdapter but has no effect in this list.
     */
    override fun onItemDismiss(position: Int) {
        // Удаление элементов не обрабатывается.
    }


    private class DiffUtilCallback : DiffUtil.ItemCallback<WExerciseItem>() {
        override fun areItemsTheSame(oldItem: WExerciseItem, newItem: WExerciseItem): Boolean {
            // Identity is the wExercise id, so a reordered list is animated as moves rather than
            // as removals and inserts.
            return oldItem.wExercise.id == newItem.wExercise.id
        }

        override fun areContentsTheSame(oldItem: WExerciseItem, newItem: WExerciseItem): Boolean {
            // This relies on the equals of WExerciseItem, so a change in any field it compares
            // rebinds the row.
            return oldItem == newItem
        }

    }


}
