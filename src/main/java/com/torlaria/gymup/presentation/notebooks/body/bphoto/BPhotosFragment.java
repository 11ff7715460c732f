/*
 * Shows body photos in a three-column grid, led by a filter row and split by date or pose headers.
 * It also handles opening photos, multi-select deletion and editing, date comments and adding
 * photos. onCreateView builds the filter from preferences plus the optional pose argument, wires
 * the adapter in initTableSection and loads data through updateTableSection. That method builds
 * the list off the UI thread in getFreshList and applies it with DiffUtil. A BPhotoManager
 * listener only flags changes; onResume reloads when the flag is set, and onDestroy unregisters
 * the listener. Selection lives in the adapter and the shared actionMode, which updateActionMode
 * keeps in step with the selected count.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.FixDayManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotoManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotosFilter;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.TitleBPoseItem;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.TitleDateItem;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.FabSpaceItem;
import com.torlaria.gymup.presentation.base.list_common.HintItem;
import com.torlaria.gymup.presentation.notebooks.comments.CommentActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Фрагмент со списком BPhoto
 */
public class BPhotosFragment extends MyFragment {
    /**
     * Argument key for the pose id. When it is absent, the filter gets -1, which getFreshList and
     * onFabClicked pass on as no fixed pose.
     */
    private static final String ARGUMENT_TH_BPOSE_ID = "thBPoseId";

    private BPhotoAdapter mAdapter;
    /**
     * Registered in onCreateView and removed in onDestroy. It only sets mBPhotosChanged, so
     * reloads wait until the screen is resumed.
     */
    private BPhotoManager.BPhotoChangeListener mBPhotoChangeListener;
    /**
     * Handed to the adapter as the list's first item, replaced through the filter row's callback,
     * and read by getFreshList on the loading thread.
     */
    private BPhotosFilter mBPhotosFilter; // текущий фильтр
    private final int REQUEST_COMMENT_CHOOSING = 2;
    /**
     * Held as a field so onActivityResult can write the comment chosen in CommentActivity into the
     * open dialog.
     */
    private EditText mEtComment; // view из диалога при вызове showDateCommentDialog()
    /**
     * Cleared at the start of updateTableSection, so a change reported during a load sets it again
     * and triggers another reload on the next resume.
     */
    private boolean mBPhotosChanged = false;

    public static BPhotosFragment newInstance() {
        return new BPhotosFragment();
    }

    /**
     * Stores the pose id as an argument; onCreateView copies it into the filter so the list and
     * the FAB default to that pose.
     */
    public static BPhotosFragment newInstance(long thBPoseId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_BPOSE_ID, thBPoseId);
        BPhotosFragment fragment = new BPhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_recyclerview, container, false);

        long thBPoseId = (getArguments() != null) ? getArguments().getLong(ARGUMENT_TH_BPOSE_ID, -1) : -1;

        mBPhotosFilter = new BPhotosFilter(); // по умолчанию
        // Preferences are loaded first and the pose id is assigned after, so the argument, or -1,
        // overrides whatever initByPref left in thBPoseId.
        mBPhotosFilter.initByPref();
        mBPhotosFilter.thBPoseId = thBPoseId;

        initTableSection(v);
        updateTableSection();

        // If the view is recreated while the fragment lives, the previous listener is dropped
        // first so only one stays registered.
        if (mBPhotoChangeListener != null) BPhotoManager.get().removeListener(mBPhotoChangeListener);
        mBPhotoChangeListener = () -> mBPhotosChanged = true;
        BPhotoManager.get().addListener(mBPhotoChangeListener);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBPhotosChanged) { // Перезагрузка списка ТОЛЬКО если были изменения
            // Reloads 250 ms after resuming instead of at once; nothing is reloaded when no change
            // was reported.
            new Handler().postDelayed(this::updateTableSection, 250); // после задержки
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BPhotoManager.get().removeListener(mBPhotoChangeListener);
    }

    /**
     * Создание адаптера с необходимыми обработчиками событий и подключение к recyclerview
     */
    private void initTableSection(View v) {
        // создаем адаптер
        mAdapter = new BPhotoAdapter(mAct);

        // добавляем обработчики событий
        mAdapter.setListener(new BPhotoHolder.BPhotoListener() {
            // In normal mode, opens the viewer with the ids of every photo in the tapped item's
            // section and the tapped photo's index among them. In selection mode, toggles the item
            // and refreshes the action bar.
            @Override
            public void OnBPhotoClick(int position) {
                if (actionMode == null) { // обычный режим
                    List<BPhoto> photos = mAdapter.getItemsInSection(position);
                    long[] ids = new long[photos.size()];
                    int pos = 0;
                    for (BPhoto photo : photos) {
                        ids[pos] = photo._id;
                        pos += 1;
                    }
                    Combinable comb = mAdapter.getItems().get(position);
                    // Reuses pos for the clicked item's index within the section list; for
                    // example, tapping the third photo under a date header gives 2.
                    pos = photos.indexOf(comb); // позиция вью в списке фоток всех в СЕКЦИИ

                    Intent intent = new Intent(mAct, BPhotoViewActivity.class);
                    intent.putExtra("bphoto_ids", ids);
                    intent.putExtra("bphoto_pos", pos);
                    startActivity(intent);
                } else {
                    mAdapter.toggleSelection(position);
                    updateActionMode();
                }
            }

            @Override
            public void OnBPhotoLongClick(int position) {
                if (actionMode == null) {
                    // The action mode is created only on the first long press; later long presses
                    // just toggle selection below.
                    actionMode = mAct.startSupportActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            mode.getMenuInflater().inflate(R.menu.activities_cab2, menu);
                            return true;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            if (item.getItemId() == R.id.menu_delete) {
                                mAct.showDeleteDialog(() -> {
                                    // Only items of type 7 (photos) are deleted, and selected
                                    // headers or other rows are skipped. The list is reloaded
                                    // before the mode is closed, and fixContentChanged is called
                                    // last.
                                    for (Combinable combinable : mAdapter.getSelectedItems()) { // TODO реализовать в адаптере?
                                        if (combinable.getItemType() == 7) { // тип айтема BPhoto
                                            BPhotoManager.get().deleteBphoto((BPhoto) combinable);
                                        }
                                    }
                                    updateTableSection();
                                    finishActionMode();
                                    fixContentChanged();
                                });
                                return true;
                            } else if (item.getItemId() == R.id.menu_edit) {
                                // Edits only the first selected item; updateActionMode shows this
                                // menu entry only when exactly one item is selected.
                                if (mAdapter.getSelectedItemCount() > 0) {
                                    Combinable combinable = mAdapter.getSelectedItems().get(0);
                                    if (combinable.getItemType() == 7) {
                                        Intent intent = BPhotoActivity.getStartIntent_edit(mAct, ((BPhoto) combinable)._id);
                                        startActivity(intent);
                                    }
                                }
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Nulls the shared field so taps go back to opening photos, and clears
                            // any remaining selection, as when the mode is closed with back.
                            actionMode = null;
                            if (mAdapter.getSelectedItemCount() > 0) {
                                mAdapter.clearSelections();
                            }
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }
                    });
                }
                mAdapter.toggleSelection(position);
                updateActionMode();
            }
        });
        // The filter row edits the filter and hands it back; it is saved to preferences before the
        // list is rebuilt with it.
        mAdapter.setFilterListener(filter -> { // при изменении фильтра (в FilterHolder)
            mBPhotosFilter = filter;
            mBPhotosFilter.saveAllToPref();
            updateTableSection();
        });
        mAdapter.setHintListener(() ->
                mAct.showHintDialog(getString(R.string.bPhoto_screenDescription_hint)));
        mAdapter.setTitleDateListener(new TitleDateHolder.TitleDateListener() {
            @Override
            public void OnCommentClicked(TitleDateItem titleItem) {
                showDateCommentDialog(titleItem);
            }

            @Override
            public void OnAddClicked(TitleDateItem titleItem) {
                // Adds a photo preset to the header's date, with no pose (-1).
                Intent intent = BPhotoActivity.getStartIntent_add(mAct, titleItem.getDate().getTime(), -1);
                startActivity(intent);
            }
        });
        mAdapter.setTitleBPoseListener(titleItem -> {
            // A header with no pose object starts the add screen with pose -1; no date is preset
            // either way.
            long thBPoseId = (titleItem.getThBPose() == null) ? -1 : titleItem.getThBPose()._id;
            Intent intent = BPhotoActivity.getStartIntent_add(mAct, -1, thBPoseId);
            startActivity(intent);
        });

        RecyclerView rv = v.findViewById(R.id.rv_items);

        // устанавливаем параметры отображения
        GridLayoutManager glm = new GridLayoutManager(mAct, 3);
        // определяем условие, когда объект заголовка должен занимать три ячейки
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Photos (type 7) take one of the three columns, while the filter row, headers,
                // hint and spacer take a full row.
                return mAdapter.getItems().get(position).getItemType() == 7 ? 1 : 3;
            }
        });
        rv.setLayoutManager(glm);
        rv.setAdapter(mAdapter);
    }

    /**
     * Перегружает список записей. Перегрузка с анимацией через DiffUtil.
     */
    private void updateTableSection() {
        // The flag is cleared before loading so that changes reported while loading are not lost.
        mBPhotosChanged = false;
        Runnable runnable = () -> {
            // Runs on a new thread because getFreshList queries BPhotoManager; the diff and
            // adapter update go back to the UI thread.
            final List<Combinable> items = getFreshList();
            mAct.runOnUiThread(() -> {
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new BPhotoDiffUtilCallback(
                        mAdapter.getItems(), items));
                // New items are set without notifying, and the diff result then tells the adapter
                // what changed, so RecyclerView animates instead of redrawing everything. The
                // action bar is then refreshed from the adapter's selected count.
                mAdapter.setItemsNoNotify(items);
                result.dispatchUpdatesTo(mAdapter);
                updateActionMode();
            });
        };
        Thread t = new Thread(runnable);
        t.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the comment chooser is handled; its text replaces the dialog's
        // field.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_COMMENT_CHOOSING:
                String newComment = data.getStringExtra("OUT_EXTRA_CHOSEN_COMMENT");
                mEtComment.setText(newComment);
                break;
        }
    }

    @Override
    public void onFabClicked() {
        // Adds a photo with no preset date and the filter's pose, which is -1 unless the fragment
        // was opened for a pose.
        Intent intent = BPhotoActivity.getStartIntent_add(mAct, -1, mBPhotosFilter.thBPoseId);
        startActivity(intent);
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    /**
     * Edits the comment stored for a header's date. The button reads Add when there is no comment
     * yet and Save otherwise, and the chooser link opens CommentActivity seeded with the current
     * text.
     */
    private void showDateCommentDialog(TitleDateItem titleItem) {
        View view = View.inflate(mAct, R.layout.dialog_month_comment, null);
        mEtComment = view.findViewById(R.id.et_comment);
        mEtComment.requestFocus();
        View tvChooseComment = view.findViewById(R.id.tv_chooseComment);

        tvChooseComment.setOnClickListener(v ->
                startActivityForResult(CommentActivity.getIntent(mAct, mEtComment.getText().toString(),
                        CommentActivity.TYPE_FIXDAY_COMMENT), REQUEST_COMMENT_CHOOSING));

        if (titleItem.getComment() != null) {
            mEtComment.setText(titleItem.getComment());
            // Places the cursor after the existing text.
            mEtComment.setSelection(mEtComment.getText().length());
        }

        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(mAct);
        adb.setView(view);
        // Saving writes the text through FixDayManager, then rebuilds the list so the header shows
        // it.
        adb.setPositiveButton(titleItem.getComment() == null ? R.string.action_add : R.string.action_save,
                (dialog, which) -> {
                    // пользователь ввел новый комментарий, сохраняем
                    FixDayManager.get().setCommentForDate(titleItem.getDate(),
                            mEtComment.getText().toString());
                    updateTableSection();
                    fixContentChanged();
                });
        adb.setNegativeButton(R.string.action_cancel, null);
        AlertDialog dialog = adb.create();

        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the keyboard up as soon as the dialog opens, since the field already has
            // focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        dialog.show();
    }

    /**
     * Возвращает свежайший список элементов для адаптера
     */
    private List<Combinable> getFreshList() {
        List<Combinable> items = new ArrayList<>();
        List<BPhoto> bPhotos = BPhotoManager.get().getAllBPhotos(mBPhotosFilter);

        // The filter itself is always the first row, drawn by the filter holder. With no matching
        // photos only a hint follows it; otherwise the grouped photos follow, plus a trailing
        // spacer.
        items.add(mBPhotosFilter);
        if (bPhotos.size() == 0) { // если нет ни 1 фоты
            items.add(new HintItem());
        } else {
            // Any groupBy value other than byDate or byPose, such as none, gives a flat list.
            switch (mBPhotosFilter.groupBy) {
                case "byDate":
                    // сортирует список по дате, добавляет заголовки
                    addItemsGroupByDate(bPhotos, items);
                    break;
                case "byPose":
                    // сортирует список по позе, добавляет заголовки
                    addItemsGroupByPose(bPhotos, items);
                    break;
                default:
                    addItemsNonGroup(bPhotos, items);
                    break;
            }
            items.add(new FabSpaceItem()); // чтобы FAB не мешал
        }
        return items;
    }

    //
    // Helper methods
    //

    /**
     * Сортирует список по дате в порядке убывания, добавляет айтемы без заголовков
     */
    private void addItemsNonGroup(List<BPhoto> bPhotos, List<Combinable> items) {
        // Newest first: o1 ranks before o2 when its fixDateTime is larger, so times 200, 500, 300
        // sort as 500, 300, 200.
        Collections.sort(bPhotos, (o1, o2) -> {
            if (o2.fixDateTime < o1.fixDateTime) return -1;
            return (o2.fixDateTime == o1.fixDateTime) ? 0 : 1;
        });
        items.addAll(bPhotos);
    }

    /**
     * Сортирует список по дате в порядке убывания, добавляет айтемы с датами
     */
    private void addItemsGroupByDate(List<BPhoto> bPhotos, List<Combinable> items) {
        Collections.sort(bPhotos, (o1, o2) -> {
            if (o2.fixDateTime < o1.fixDateTime) return -1;
            return (o2.fixDateTime == o1.fixDateTime) ? 0 : 1;
        });

        // составляем список по дням, добавляем заголовки по дням
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date lastDate = null, curDate;

        // Photos are already newest first, so a header is added whenever the day, formatted as
        // yyyyMMdd in the default time zone, differs from the last header's day. Photos at 10:00
        // and 08:00 on one day share a header, while one at 23:00 the day before gets its own.
        for (BPhoto bPhoto : bPhotos) {
            curDate = new Date(bPhoto.fixDateTime);
            // определяем, нужен ли сейчас новый заголовок
            if (lastDate == null || !sdf.format(lastDate).equals(sdf.format(curDate))) { // нужен
                items.add(new TitleDateItem(curDate));
                lastDate = curDate;
            }
            items.add(bPhoto);
        }
    }

    /**
     * Сортирует список по позе (возрастание id, фото без позы в конце), дате (убывание). Добавляет
     * айтемы с позами.
     */
    private void addItemsGroupByPose(List<BPhoto> bPhotos, List<Combinable> items) {
        // Photos with a pose sort by ascending pose id and come before photos with pose -1. Within
        // one pose, or among photos without one, the newest come first; poses 5, -1, 2 sort as 2,
        // 5, -1.
        Collections.sort(bPhotos, (o1, o2) -> {
            if (o1.thBPoseId == -1 || o2.thBPoseId == -1) {
                if (o1.thBPoseId != -1) return -1;
                if (o2.thBPoseId != -1) return 1;
                return (o2.fixDateTime < o1.fixDateTime) ? -1 : ((o2.fixDateTime == o1.fixDateTime) ? 0 : 1);
            }
            if (o1.thBPoseId != o2.thBPoseId) {
                return (o1.thBPoseId < o2.thBPoseId) ? -1 : 1;
            }
            return (o2.fixDateTime < o1.fixDateTime) ? -1 : ((o2.fixDateTime == o1.fixDateTime) ? 0 : 1);
        });

        // составляем список по позам, добавляем заголовки по позам
        long lastThBPoseId = -1;
        // Starts from -1, so the first photo gets a header only if it has a pose. If no photo has
        // a pose, no header is added at all, while pose-less photos after posed ones get a single
        // header built from getThBPose().
        for (BPhoto bPhoto : bPhotos) {
            if (isNewGroup(lastThBPoseId, bPhoto.thBPoseId)) {
                lastThBPoseId = bPhoto.thBPoseId;
                items.add(new TitleBPoseItem(bPhoto.getThBPose()));
            }
            items.add(bPhoto);
        }
    }

    /**
     * Обновляет тайтл ЭкшнБара в зависимости от количества выделенных айтемов адаптера
     */
    private void updateActionMode() {
        // Does nothing outside selection mode.
        if (actionMode == null) {
            return;
        }
        String title = String.valueOf(mAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
        // Edit is offered only for exactly one selected item, and reaching zero selected items
        // ends the mode.
        actionMode.getMenu().findItem(R.id.menu_edit).setVisible(mAdapter.getSelectedItemCount() == 1);
        if (mAdapter.getSelectedItemCount() == 0) {
            // ActionMode.Callback.onDestroyActionMode() вызовется автоматически при finish()
            finishActionMode();
        }
    }

    /**
     * Decides whether a pose header is needed. Moving between two different pose ids, or between a
     * pose and -1, starts a group, while -1 followed by -1 does not: (3,3) false, (3,7) true,
     * (3,-1) true, (-1,-1) false.
     */
    private boolean isNewGroup(long prevGroup, long workItem) {
        if (prevGroup == -1 && workItem == -1) return false;
        if (prevGroup == -1 || workItem == -1) return true;
        if (prevGroup != workItem) return true;
        return false;
    }

}
