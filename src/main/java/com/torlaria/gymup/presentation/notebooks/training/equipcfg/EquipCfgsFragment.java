/*
 * Shows the equipment configurations stored for a performed exercise and lets the user edit one by
 * tapping it, add one with the FAB, or delete several through a long-press multi-select action
 * mode. onCreateView loads the WExercise whose id is in the arguments and wires up the list, then
 * fillList loads the configurations and shows either the list or a hint section.
 * EquipCfg_ArrayAdapter draws each row with its photo, dates and a mark on the configuration this
 * performed exercise uses. Returning from EquipCfgActivity with RESULT_OK, or a confirmed delete,
 * calls fillList again to rebuild the list.
 */
package com.torlaria.gymup.presentation.notebooks.training.equipcfg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.Equipcfg;
import com.torlaria.gymup.data.legacy.notebooks.training.equipcfg.EquipcfgManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;

import java.util.List;

import timber.log.Timber;

public class EquipCfgsFragment extends MyFragment {
    // args
    private static final String ARGUMENT_WEXERCISE_ID = "training_exercise_id";

    // views
    private LinearLayout mLlHintSection;
    /**
     * Switched with mLlHintSection by fillList, so exactly one of the two is visible at a time.
     */
    private ListView mLvEquipcfgs;

    // На это требование приходит ответ - редактирование конфигурации
    private final int REQUEST_EQUIPCFG_CHANGING = 4;
    // На это требование приходит ответ - добавление новой конфигурации
    private final int REQUEST_EQUIPCFG_ADDING = 5;
    /**
     * Loaded once in onCreateView and read by every later step. Its thExerciseId selects which
     * configurations are listed, its id goes into every EquipCfgActivity intent, and its
     * equipCfgId marks the row in use.
     */
    private WExercise mWExercise;
    /**
     * Its startDateTime is passed to getEquipCfgLastUseDate for each row, so it must be set before
     * the adapter draws rows.
     */
    private Workout mWorkout;  // дневник, к которому принадлежит выполненное упражнение (нужен для даты
    // выполнения упражения)

    public static EquipCfgsFragment newInstance(long thExerciseId) {
        // The id goes into the arguments Bundle rather than a field so that a fragment recreated
        // by the system still finds it.
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_WEXERCISE_ID, thExerciseId);
        EquipCfgsFragment fragment = new EquipCfgsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equipcfgs, container, false);
        // Without arguments the inflated view is dropped and null is returned, so no listeners are
        // set and the list is never filled.
        if (null == getArguments()) {
            return null;
        }
        // Defaults to -1 when the key is absent. If WExercise cannot be built from the id, its
        // constructor throws NoEntityException, which is handled below.
        long thExerciseId = getArguments().getLong(ARGUMENT_WEXERCISE_ID, -1);
        try {
            mWExercise = new WExercise(thExerciseId);
        } catch (NoEntityException e) {
            Timber.e(e);
            // The activity deals with the missing row. Returning null here skips all list setup
            // and fillList.
            mAct.handleNoEntityException();
            return null;

        }
        mLvEquipcfgs = view.findViewById(R.id.lv_items);
        mLlHintSection = view.findViewById(R.id.ll_hintRoot);
        mLlHintSection.setOnClickListener((v) -> {
            mAct.showHintDialog(getString(R.string.equipCfg_screenDescription_hint));
        });

        @SuppressLint("InflateParams")
        // footer - пустое место, чтобы список элементов не закрывался FAB кнопкой
                View footer = inflater.inflate(R.layout.ftr_fab_empty_space, null);
        // Added before fillList sets the adapter. Passing false for isSelectable keeps taps on the
        // spacer from reaching the item click listener below.
        mLvEquipcfgs.addFooterView(footer, null, false);
        // In this mode a long press starts an action mode driven by MultiChoiceImpl instead of a
        // plain click.
        mLvEquipcfgs.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mLvEquipcfgs.setMultiChoiceModeListener(new MultiChoiceImpl(mLvEquipcfgs));

        // Opens the editor for the tapped configuration together with the performed exercise id.
        // The result comes back to onActivityResult under REQUEST_EQUIPCFG_CHANGING.
        mLvEquipcfgs.setOnItemClickListener((parent, view1, position, id) -> {
            Equipcfg item = (Equipcfg) mLvEquipcfgs.getAdapter().getItem(position);
            Intent intent = EquipCfgActivity.getStartIntent(mAct, item._id, mWExercise.id);
            startActivityForResult(intent, REQUEST_EQUIPCFG_CHANGING);
        });
        // Must run before fillList, because every row drawn by the adapter reads
        // mWorkout.startDateTime.
        mWorkout = mWExercise.getOwner();

        // Скрываем клавиатуру при запуске активити
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        fillList();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload. A cancelled edit or add leaves the current list as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EQUIPCFG_ADDING ||
                    requestCode == REQUEST_EQUIPCFG_CHANGING) {
                fillList();
            }
        }
    }

    @Override
    public void onFabClicked() {
        // Passes -1 in place of a configuration id. REQUEST_EQUIPCFG_ADDING tells onActivityResult
        // which request it was.
        Intent intent = EquipCfgActivity.getStartIntent(mAct, -1, mWExercise.id);
        startActivityForResult(intent, REQUEST_EQUIPCFG_ADDING);
    }

    /**
     * Queries the configurations again and installs a new adapter on every call instead of
     * updating the old one. For example, deleting the last configuration leaves an empty result,
     * so the list is hidden and the hint is shown.
     */
    private void fillList() {
        // Configurations are looked up by thExerciseId, while the intents carry mWExercise.id. The
        // two ids are separate fields.
        List<Equipcfg> equipCfgs = EquipcfgManager.get().getEquipCfgs(mWExercise.thExerciseId);
        ArrayAdapter<Equipcfg> adapter = new EquipCfg_ArrayAdapter(mAct, equipCfgs);
        mLvEquipcfgs.setAdapter(adapter);
        if (equipCfgs.size() == 0) {
            mLvEquipcfgs.setVisibility(View.GONE);
            mLlHintSection.setVisibility(View.VISIBLE);
        } else {
            mLvEquipcfgs.setVisibility(View.VISIBLE);
            mLlHintSection.setVisibility(View.GONE);
        }
    }

    @Override
    public int getFabImageResource() {
        return R.drawable.ic_add_white_24dp;
    }

    /**
     * Important view elements to save time.
     * photo - {@link ImageView}
     * description - {@link TextView}
     * addDate - {@link TextView}
     */
    static class ViewHolder {
        TextView tv_description;
        TextView tv_addDateTime;  // дата добавления
        TextView tv_lastUseDate;
        TextView tv_usedThisCfg;   // применялось в текущем упражнении в данной тренировке
        ImageView iv_photo;
    }

    private class EquipCfg_ArrayAdapter extends ArrayAdapter<Equipcfg> {
        private final Context mContext;

        EquipCfg_ArrayAdapter(Context context, List<Equipcfg> equipCfgs) {
            super(context, 0, equipCfgs);
            mContext = context;
        }

        /**
         * Returns the database _id. Together with hasStableIds, this makes getCheckedItemIds in
         * MultiChoiceImpl return those ids, which are passed directly to EquipcfgManager.delete.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position)._id;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps the ViewHolder stored in its tag, so the findViewById lookups
            // only run for newly inflated rows.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();

            } else {
                // создание нового элемента
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_equipcfg, parent, false);
                holder = new ViewHolder();
                holder.tv_description = convertView.findViewById(R.id.lec_tv_description);
                holder.tv_addDateTime = convertView.findViewById(R.id.tv_title);
                holder.tv_lastUseDate = convertView.findViewById(R.id.lec_tv_lastUseDate);
                holder.tv_usedThisCfg = convertView.findViewById(R.id.lec_tv_usedThisCfg);
                holder.iv_photo = convertView.findViewById(R.id.lec_iv_photo);
                convertView.setTag(holder);
            }
            Equipcfg item = getItem(position);
            // Both branches set visibility, so a recycled row whose configuration has no photo
            // hides the image left over from its previous item.
            if (item.photo != null) {
                Bitmap bitmap = MediaHelper.getBitmapSmart(item.photo, item.photo.length);
                holder.iv_photo.setImageBitmap(bitmap);
                holder.iv_photo.setVisibility(View.VISIBLE);
            } else {
                holder.iv_photo.setVisibility(View.GONE);
            }
            holder.tv_description.setText(item.comment);
            holder.tv_addDateTime.setText(String.format("%s %s",
                    getString(R.string.equipCfg_addDate_title),
                    DateUtils.getMyDate1(mAct, item.addDateTime)));

            // получаем дату последнего использования данной конфигурации
            long lastUseDate = WorkoutManager.get().getEquipCfgLastUseDate(item, mWorkout.startDateTime);
            // Reset to GONE first because the row may be recycled. A result of -1 leaves it
            // hidden; any other value shows the date.
            holder.tv_lastUseDate.setVisibility(View.GONE);
            if (lastUseDate != -1) {
                holder.tv_lastUseDate.setVisibility(View.VISIBLE);
                holder.tv_lastUseDate.setText(String.format("%s %s",
                        getString(R.string.equipCfg_lastUseDate_title),
                        DateUtils.getMyDate1(mAct, lastUseDate)));
            }
            // Marks the row whose id equals the configuration recorded on this performed exercise.
            // All other rows hide the mark.
            if (mWExercise.equipCfgId == item._id) {
                holder.tv_usedThisCfg.setVisibility(View.VISIBLE);
                holder.tv_usedThisCfg.setText(R.string.equipCfg_used_msg);
            } else {
                holder.tv_usedThisCfg.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private class MultiChoiceImpl implements AbsListView.MultiChoiceModeListener {
        private final AbsListView mListView;

        public MultiChoiceImpl(AbsListView listView) {
            mListView = listView;
        }

        /**
         * Runs on every check or uncheck and shows the new count via setSubtitle.
         */
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            int checkedCount = mListView.getCheckedItemCount();
            setSubtitle(mode, checkedCount);
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;

            // Only the delete item is handled. Once the user confirms, each checked id is deleted,
            // the list is rebuilt and the action mode ends. Other items return false.
            if (item.getItemId() == R.id.menu_delete) {
                mAct.showDeleteDialog(() -> {
                    for (long id : mListView.getCheckedItemIds()) {
                        EquipcfgManager.get().delete(id);
                    }
                    fillList();
                    finishActionMode();
                });
                result = true;
            }
            return result;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.activities_cab, menu);
            // Stores the mode in actionMode2 while it is active. onDestroyActionMode clears it.
            actionMode2 = mode;
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            actionMode2 = null;
        }

        /**
         * Returning false means the menu inflated in onCreateActionMode is never changed
         * afterwards.
         */
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * With 3 rows checked, the title becomes "3". At 0, the subtitle is set to null instead.
         */
        private void setSubtitle(ActionMode mode, int checkedCount) {
            if (checkedCount == 0) {
                mode.setSubtitle(null);
            } else {
                mode.setTitle(String.valueOf(checkedCount));
            }
        }
    }
}
