/*
 * Shows the user's body photos in a three-column grid. The list can be flat, grouped under day
 * headers, or grouped under pose headers, and it also holds filter, hint and spacer rows. Pressing
 * a photo opens a viewer, and a long press starts a contextual action mode for deleting or
 * editing. Any change reported by BPhotoManager only sets a flag, and onResume uses that flag to
 * trigger a rebuild. Each rebuild loads photos off the main thread, then diffs the new list
 * against the adapter's items on the UI thread.
 */
package com.torlaria.gymup.bphoto.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.model.BPhoto
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.bphoto.model.BPhotosFilter
import com.torlaria.gymup.bphoto.model.TitleBPoseItem
import com.torlaria.gymup.bphoto.model.TitleDateItem
import com.torlaria.gymup.common.model.FixDayManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.list_common.Combinable
import com.torlaria.gymup.common.ui.base.list_common.FabSpaceItem
import com.torlaria.gymup.common.ui.base.list_common.HintItem
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.CommonRecyclerviewBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

class BPhotosFragment : MyFragment() {

    //<editor-fold desc="Data">
    private lateinit var binding: CommonRecyclerviewBinding
    private lateinit var adapter: BPhotoAdapter

    /**
     * Supplies thBPoseId, which replaces the pose filter restored from preferences each time the
     * fragment is created.
     */
    private val args: BPhotosFragmentArgs by navArgs()

    /**
     * Kept as a field so the fragment-result listener in showDateCommentDialog can write the
     * chosen comment into the open dialog's text box.
     */
    lateinit var etComment: EditText

    /**
     * Set by the change listener and cleared at the start of updateTableSection. A change that
     * arrives while a rebuild is loading sets it again, so the next onResume reloads.
     */
    private var bPhotosChanged = false
    private var bPhotosFilter = BPhotosFilter() // фильтр и сортировка


    //</editor-fold>

    //<editor-fold desc="Android Lifecycle">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The filter is restored from preferences first, so the pose id from the navigation
        // arguments overrides whatever was saved.
        bPhotosFilter.initByPref()
        bPhotosFilter.thBPoseId = args.thBPoseId

        // при любом изменении bPhoto
        BPhotoManager.listenBPhotoChange()
            .onEach { bPhotosChanged = true }
            .launchIn(lifecycleScope)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CommonRecyclerviewBinding.inflate(layoutInflater)

        // initTableSection must run first, because updateTableSection diffs against adapter.items
        // and dispatches to the adapter.
        initTableSection()
        updateTableSection()
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // The list is rebuilt only when some photo changed while the fragment was away, and then
        // only after a 250 ms delay.
        if (bPhotosChanged) {
            Handler(Looper.getMainLooper()).postDelayed({
                updateTableSection()
            }, 250)
        }
    }


    // Инициализировать меню, кнопки, список
    private fun initTableSection() {
        adapter = BPhotoAdapter(getAct())

        adapter.setListener(object : BPhotoHolder.BPhotoListener {
            override fun OnBPhotoClick(pos: Int) {
                // With no action mode open, a press opens the viewer. With one open, the press
                // only toggles selection.
                if (act.actionMode == null) {
                    // нажали на фото -> открываем просмотр фото этой группы
                    val itemsInSection = adapter.getItemsInSection(pos)

                    // The viewer receives the ids of every item in the pressed item's section,
                    // plus the pressed item's index. For example, pressing the second photo of a
                    // three-photo day sends three ids and index 1.
                    val ls = LongArray(itemsInSection.size)
                    var i = 0
                    for (item in itemsInSection) {
                        ls[i++] = item._id
                    }
                    val idx = itemsInSection.indexOf(adapter.items[pos])
                    val action =
                        BPhotosFragmentDirections.actionBPhotosFragmentToBPhotoViewFragment(ls, idx)
                    findNavController().navigateSafe(action)

                } else {
                    adapter.toggleSelection(pos)
                    updateActionMode()
                }
            }

            // A long press starts action mode if it isn't running, so the first selected item is
            // also the one that opened it.
            override fun OnBPhotoLongClick(pos: Int) {
                if (act.actionMode == null) {
                    // contextual action bar = null
                    createActionMode()
                }
                adapter.toggleSelection(pos)
                updateActionMode()
            }
        })

        // The adapter hands back the edited filter, which replaces the current one, is saved to
        // preferences and triggers a reload.
        adapter.setFilterListener { filterItem ->
            bPhotosFilter = filterItem
            filterItem.saveAllToPref()
            updateTableSection()
        }

        adapter.setHintListener {
            getAct().showHintDialog(getString(R.string.bPhoto_screenDescription_hint))
        }

        adapter.setTitleDateListener(object : TitleDateHolder.TitleDateListener {
            // нажали на plate комментария в группе GROUP_BY_DATE
            override fun OnCommentClicked(titleDateItem: TitleDateItem) {
                showDateCommentDialog(titleDateItem)
            }

            // нажали на кнопку добавления фото заголовка даты в группе GROUP_BY_DATE
            override fun OnAddClicked(titleDateItem: TitleDateItem) {
                navigateToBPhotoInfoScreen(null, titleDateItem.date.time)
            }
        })

        // A pose header with no pose sends -1, the same "not set" value navigateToBPhotoInfoScreen
        // uses for nulls.
        adapter.setTitleBPoseListener { titleBPoseItem ->
            navigateToBPhotoInfoScreen(
                null, null,
                thBPoseId = if (titleBPoseItem.thBPose == null) -1 else titleBPoseItem.thBPose!!._id
            )
        }


        val layoutManager = GridLayoutManager(getAct(), DEFAULT_SPAN_COUNT)
        // Items with itemType 7 take one of the DEFAULT_SPAN_COUNT columns, so three sit in a row.
        // Every other row spans the full width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.items[position].itemType) {
                    7 -> 1 // фото занимает 1 позицию из всей ширины
                    else -> DEFAULT_SPAN_COUNT // остальные элементы занимают всю ширину
                }
            }
        }
        binding.rvItems.layoutManager = layoutManager
        binding.rvItems.adapter = adapter
    }


    /**
     * A photo added from the FAB starts with the pose currently set in the filter.
     */
    override fun onFabClicked() {
        navigateToBPhotoInfoScreen(null, null, bPhotosFilter.thBPoseId)
    }

    //</editor-fold>

    private fun navigateToBPhotoInfoScreen(
        bPhotoId: Long?,
        fixTime: Long? = null,
        thBPoseId: Long? = null
    ) {
        // Null arguments become -1, because the destination's arguments are non-null Longs.
        val action = BPhotosFragmentDirections.actionBPhotosFragmentToBPhotoInfoAeFragment(
            bPhotoId ?: -1,
            fixTime ?: -1,
            thBPoseId ?: -1
        )
        findNavController().navigateSafe(action)
    }

    // Contextual Action Mode
    private fun createActionMode() {
        // The returned mode is stored on the activity. Its presence is what the click handlers and
        // updateActionMode check.
        act.actionMode = act.startSupportActionMode(object : androidx.appcompat.view.ActionMode.Callback {
            // Called when the action mode is created; startActionMode() was called
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
                return true
            }

            /* Called each time the action mode is shown. Always called after onCreateActionMode,
            but may be called multiple times if the mode is invalidated.*/
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false here is fine because the visibility of the edit item is set in
                // updateActionMode, not in this callback.
                return false // Return false if nothing is done
            }

            /* Called when the user selects a contextual menu item */
            override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.menu_delete -> {
                        // удаляем
                        val act = getAct()
                        // Deletion happens only after the dialog is confirmed. Only selected items
                        // of itemType 7 are cast to BPhoto and deleted. Headers and other rows are
                        // ignored.
                        act.showDeleteDialog {
                            // pressed OK
                            adapter.selectedItems.forEach { item ->
                                when (item.itemType) {
                                    7 -> {
                                        BPhotoManager.deleteBphoto(item as BPhoto)
                                    }
                                }
                            }
                            updateTableSection()
                            // Finishing the mode leads to onDestroyActionMode, which clears the
                            // remaining selection.
                            getAct().finishActionMode()
                        }
                        true
                    }
                    R.id.menu_edit -> {
                        // редактируем
                        if (adapter.selectedItemCount > 0) {
                            // Edit acts on the first selected item. updateActionMode shows this
                            // menu item only when exactly one item is selected.
                            val item = adapter.selectedItems[0]

                            when (item.itemType) {
                                7 -> {
                                    navigateToBPhotoInfoScreen(bPhotoId = (item as BPhoto)._id)
                                }
                            }
                        }
                        true
                    }
                    else -> false
                }
            }

            // Called when the user exits the action mode
            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing the reference returns clicks to opening the viewer instead of toggling
                // selection.
                getAct().actionMode = null
                if (adapter.selectedItemCount > 0) {
                    adapter.clearSelections()
                }
            }
        })
    }


    // Обновить список фото (!вызывать из UI потока)
    private fun updateTableSection() {
        // The flag is cleared before loading starts, so changes during the load are not lost.
        bPhotosChanged = false
        Thread {
            val freshList = getFreshList()

            // Photos are queried on a plain worker thread. The diff, the adapter swap and the
            // action-mode refresh run on the UI thread.
            getAct().runOnUiThread {
                // обновляем только изменившиеся данные (анимировано)
                val diffResult =  DiffUtil.calculateDiff(
                    BPhotoDiffUtilCallback(adapter.items, freshList)
                )
                // Items are replaced without notifying first, so the dispatched insert, remove and
                // move events match the new list.
                adapter.setItemsNoNotify(freshList)
                diffResult.dispatchUpdatesTo(adapter)

                // Rows that were selected may have disappeared, so the title count and the edit
                // item's visibility are recalculated.
                updateActionMode()
            }
        }.start()
    }



    private fun getFreshList(): List<Combinable> {
        val itemList = mutableListOf<Combinable>()

        val bPhotoList = BPhotoManager.getAllBPhotos(bPhotosFilter)
        // The filter object itself is the first row of the list, which lets the adapter draw its
        // controls.
        itemList.add(bPhotosFilter)
        // An empty result gives only the filter row and a hint, with no FabSpaceItem.
        if (bPhotoList.isEmpty()) {
            itemList.add(HintItem())
        } else {
            when (bPhotosFilter.groupBy) {
                "byDate" -> addItemsGroupByDate(bPhotoList, itemList)
                "byPose" -> addItemsGroupByPose(bPhotoList, itemList)
                else -> addItemsNonGroup(bPhotoList, itemList)
            }
            itemList.add(FabSpaceItem())
        }
        return itemList
    }


    /**
     * Sorts the given list in place, newest first, so the list passed in must be mutable at
     * runtime.
     */
    private fun addItemsNonGroup(
        bPhotoList: List<BPhoto>,
        itemList: MutableList<Combinable>
    ) {
        // сначала сортируем
        // сначала последние фото
        Collections.sort(bPhotoList) { t, t2 -> t2.fixDateTime.compareTo(t.fixDateTime) }

        itemList.addAll(bPhotoList)
    }


    // Добавить в список фото с заголовками дат (GROUP_BY_DATE)
    private fun addItemsGroupByDate(
        bPhotoList: List<BPhoto>,
        itemList: MutableList<Combinable>
    ) {
        // сначала сортируем
        // сначала последние фото
        Collections.sort(bPhotoList) { t, t2 -> t2.fixDateTime.compareTo(t.fixDateTime) }


        // вставляем заголовки разных групп
        val formatDay = SimpleDateFormat("yyyyMMdd")
        // Day boundaries are found by comparing yyyyMMdd strings in the default time zone. Each
        // header takes the newest photo of its day, because the list is sorted newest first.
        var curDate: Date? = null // для помещения в группу
        for (bPhoto in bPhotoList) {
            val photoDate = Date(bPhoto.fixDateTime)
            if (curDate == null || formatDay.format(curDate) != formatDay.format(photoDate)) {
                // новый день -> добавляем заголовок в список
                itemList.add(TitleDateItem(photoDate))
                curDate = photoDate
            }

            // добавляем фото к списку
            itemList.add(bPhoto)
        }
    }

    // Добавить в список фото с заголовками поз (GROUP_BY_POSE)
    private fun addItemsGroupByPose(
        bPhotoList: List<BPhoto>,
        itemList: MutableList<Combinable>
    ) {
        // сначала сортируем
        // сначала сортируем по позам, а потом последние фото
        Collections.sort(bPhotoList) { t1, t2 ->
            if (t1.thBPoseId == -1L || t2.thBPoseId == -1L) {
                // Photos with pose id -1 sort after all posed photos. Among themselves they go
                // newest first. For example, pose ids [5, -1, 3] become [3, 5, -1].
                if (t1.thBPoseId != -1L) -1
                else if (t2.thBPoseId != -1L) 1
                else t2.fixDateTime.compareTo(t1.fixDateTime)
            } else {
                when {
                    // Posed photos are ordered by ascending pose id, and newest first within the
                    // same pose.
                    t1.thBPoseId != t2.thBPoseId -> t1.thBPoseId.compareTo(t2.thBPoseId)
                    else -> t2.fixDateTime.compareTo(t1.fixDateTime)
                }
            }
        }

        // вставляем заголовки разных групп
        var curThBPoseId: Long = -1
        // Tracking starts at -1. With sorted pose ids [3, 3, -1], headers go before the first 3
        // and before the -1. If every photo has -1, no header is added.
        for (bPhoto in bPhotoList) {
            if (isNewGroup(curThBPoseId, bPhoto.thBPoseId)) {
                // новая поза -> добавляем заголовок в список
                curThBPoseId = bPhoto.thBPoseId
                // The header takes the photo's thBPose, which may be null for the group of photos
                // without a pose.
                itemList.add(TitleBPoseItem(bPhoto.thBPose))
            }

            // добавляем фото к списку
            itemList.add(bPhoto)
        }
    }


    private fun updateActionMode() {
        val actionMode = getAct().actionMode

        if (actionMode != null) {
            // The action mode's title shows the number of selected items.
            actionMode.title = adapter.selectedItemCount.toString()

            val item = actionMode.menu.findItem(R.id.menu_edit)
            item.isVisible = adapter.selectedItemCount == 1
            // Deselecting the last item closes the action mode.
            if (adapter.selectedItemCount == 0) {
                getAct().finishActionMode()
            }
        }
    }

    private fun showDateCommentDialog(titleDateItem: TitleDateItem) {
        val contentView = View.inflate(getAct(),
            R.layout.dialog_month_comment, null
        )
        // The field is reassigned each time the dialog opens, so the result listener always writes
        // into the newest dialog.
        etComment = contentView.findViewById(R.id.et_comment)
        etComment.requestFocus()
        val tvChooseComment = contentView.findViewById<View>(R.id.tv_chooseComment)

        tvChooseComment.setOnClickListener { //показываем диалог выбора комментария
            val action = BPhotosFragmentDirections.actionBPhotosFragmentToCommentFragment(
                currComment = etComment.text.toString(),
                dayCommentCategory = 7
            )
            findNavController().navigateSafe(action)

            // устанавливаем обработчик с forResult и ключом
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                // значит комментарий был выбран, полученный комментарий
                val comment = bundle.getString("resultComment")
                // The comment chosen on the comment screen, returned under "requestKeyComment",
                // replaces the text in the box.
                etComment.setText(comment)
            }
        }

        // An existing comment is prefilled with the cursor at its end. The positive button then
        // reads "save" instead of "add".
        if (titleDateItem.comment != null) {
            etComment.setText(titleDateItem.comment)
            etComment.setSelection(etComment.text.length)
        }

        // Confirming stores the text for this date through FixDayManager, then reloads so the date
        // header shows it.
        val dialogBuilder = MaterialAlertDialogBuilder(getAct())
            .setView(contentView)
            .setPositiveButton(if (titleDateItem.comment == null) R.string.action_add else R.string.action_save) { _, _ ->
                FixDayManager.get().setCommentForDate(titleDateItem.date, etComment.text.toString())
                updateTableSection()
            }
            .setNegativeButton(R.string.action_cancel, null)
        val dialog = dialogBuilder.create()

        // это необходимо, чтобы клавиатура отображалась
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
        dialog.show() // показываем
    }

    companion object {
        /**
         * Number of grid columns. Photos take one column, and every other row takes all of them.
         */
        const val DEFAULT_SPAN_COUNT = 3
    }

    private fun isNewGroup(lastThBPoseId: Long, currThBPoseId: Long): Boolean {
        // Returns true when the pose id changes, including a change to or from -1, and false when
        // both ids are -1. For example, (-1, 4) is true, (4, 4) is false and (-1, -1) is false.
        if (lastThBPoseId == -1L && currThBPoseId == -1L) {
            return false
        }

        return when {
            (lastThBPoseId == -1L || currThBPoseId == -1L) -> true
            lastThBPoseId != currThBPoseId -> true
            else -> false
        }
    }

    /**
     * Icon for the FAB whose press is handled in onFabClicked.
     */
    override fun getFabImageResource(): Int {
        return R.drawable.ic_add_white_24dp
    }
}
