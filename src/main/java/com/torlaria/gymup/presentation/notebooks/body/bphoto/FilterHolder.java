/*
 * Binds the filter row of the photo list to a BPhotosFilter: a period chosen from resource arrays,
 * optional custom start and end dates, and a grouping mode. Each control edits the bound filter
 * object in place, calls updateViews to redraw the row from it, and then passes the same object to
 * the FilterListener. In BPhotosFragment, that listener saves the filter and reloads the list.
 * bindView must run on every bind, because the click handlers capture the filter passed to it.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhotosFilter;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;

/**
 * Holder для фильтра. Реализует выбор дат из диалога
 */
public class FilterHolder extends RecyclerView.ViewHolder {
    private final My3Activity mAct;
    private final FilterListener mActionListener;
    private final TextView mTvPeriod;
    private final ImageView mIvClearDates;
    private final TextView mTvStartDate;
    private final TextView mTvEndDate;
    private final TextView mTvGroupBy;
    private final ImageView mIvClear;

    /**
     * Parallel arrays from resources: the title at an index is shown for the value at the same
     * index, and that value is what setDatesType receives.
     */
    private final String[] mDatesTitles; // заголовки
    private final String[] mDatesValues; // значения

    FilterHolder(My3Activity act, View v, FilterListener listener) {
        super(v);
        this.mAct = act;
        this.mActionListener = listener;

        mTvPeriod = v.findViewById(R.id.tv_period);
        mIvClearDates = v.findViewById(R.id.iv_clearDates);
        mTvStartDate = v.findViewById(R.id.tv_startDate);
        mTvEndDate = v.findViewById(R.id.tv_endDate);
        mTvGroupBy = v.findViewById(R.id.tv_groupBy);
        mIvClear = v.findViewById(R.id.iv_clear);

        mDatesTitles = mAct.getResources().getStringArray(R.array.datesTitles);
        mDatesValues = mAct.getResources().getStringArray(R.array.datesValues);
    }

    /**
     * Назначает обработчики и обновляет View
     * @param curFilter текущий фильтр
     */
    void bindView(BPhotosFilter curFilter) {
        // Handlers are reassigned on every bind so they act on the filter just bound rather than
        // one captured earlier.
        mTvPeriod.setOnClickListener(v -> showChooseDatesDialog(curFilter));
        mIvClearDates.setOnClickListener(v -> {
            // A null dates type means no period filter; updateViews then hides the period
            // controls.
            curFilter.setDatesType(null);
            updateViews(curFilter);
            if (mActionListener != null) mActionListener.OnFilterChanged(curFilter);
        });
        mTvStartDate.setOnClickListener(v -> { // выбор даты начала
            // обработчик кнопки "Ок"
            DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, dayOfMonth) -> {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE, dayOfMonth);
                // A start date counts from 00:00:00 of the picked day, so photos taken that day
                // are included.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                curFilter.setCustomStartTime(cal.getTimeInMillis());
                updateViews(curFilter);
                if (mActionListener != null) mActionListener.OnFilterChanged(curFilter);
            };
            // запуск диалога выбора даты
            Calendar cal = Calendar.getInstance();
            // The picker opens on the stored start date, or on today when none is set (0 or less).
            if (curFilter.getCustomStartTime() > 0) {
                cal.setTimeInMillis(curFilter.getCustomStartTime());
            }
            DatePickerDialog dpd = new DatePickerDialog(mAct, onDateSetListener, cal.get(
                    Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            if (curFilter.getCustomEndTime() > 0) { // в диалоге ограничение - не позже end_datetime
                dpd.getDatePicker().setMaxDate(curFilter.getCustomEndTime());
            }
            dpd.show();
        });
        mTvEndDate.setOnClickListener(v -> { // выбор даты окончания
            // обработчик кнопки "Ок"
            DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, dayOfMonth) -> {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE, dayOfMonth);
                // An end date is set to 23:59:59 of the picked day, so a range whose start and end
                // fall on one day covers that whole day.
                cal.set(Calendar.HOUR_OF_DAY, 24 - 1);
                cal.set(Calendar.MINUTE, 60 - 1);
                cal.set(Calendar.SECOND, 60 - 1);
                curFilter.setCustomEndTime(cal.getTimeInMillis());
                updateViews(curFilter);
                if (mActionListener != null) mActionListener.OnFilterChanged(curFilter);
            };
            // запуск диалога выбора даты
            Calendar cal = Calendar.getInstance();
            if (curFilter.getCustomEndTime() > 0) {
                cal.setTimeInMillis(curFilter.getCustomEndTime());
            }
            DatePickerDialog dpd = new DatePickerDialog(mAct, onDateSetListener, cal.get(
                    Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            if (curFilter.getCustomStartTime() > 0) { // в диалоге ограничение - не ранее start_datetime
                dpd.getDatePicker().setMinDate(curFilter.getCustomStartTime());
            }
            dpd.show();
        });
        mTvGroupBy.setOnClickListener(v -> showChooseGroupByDialog(curFilter));
        // Resets grouping to none, which getFreshList shows as a flat list.
        mIvClear.setOnClickListener(v -> {
            curFilter.groupBy = "none";
            updateViews(curFilter);
            if (mActionListener != null) mActionListener.OnFilterChanged(curFilter);
        });

        updateViews(curFilter);
    }

    /**
     * Обновляет текущий View в соответствии с состоянием фильтра
     * @param curFilter текущее состояние фильтра
     */
    private void updateViews(BPhotosFilter curFilter) {
        // обновляет View выбора дат
        if (curFilter.getDatesType() == null) {
            // With no period selected, the period text is emptied and the clear icon and both date
            // fields are hidden.
            mTvPeriod.setText("");
            mIvClearDates.setVisibility(View.GONE);
            mTvStartDate.setVisibility(View.GONE);
            mTvEndDate.setVisibility(View.GONE);
        } else {
            mIvClearDates.setVisibility(View.VISIBLE);
            mTvPeriod.setText(getCurrentTitle(curFilter));
            // Only the custom type shows the start and end fields, and an unset time (0 or less)
            // shows as empty text.
            if (curFilter.getDatesType().equals("custom")) {
                mTvStartDate.setVisibility(View.VISIBLE);
                mTvEndDate.setVisibility(View.VISIBLE);
                mTvStartDate.setText((curFilter.getCustomStartTime() > 0)
                        ? DateUtils.getMyDate3(mAct, curFilter.getCustomStartTime()) : "");
                mTvEndDate.setText((curFilter.getCustomEndTime() > 0)
                        ? DateUtils.getMyDate3(mAct, curFilter.getCustomEndTime()) : "");
            } else {
                mTvStartDate.setVisibility(View.GONE);
                mTvEndDate.setVisibility(View.GONE);
            }
        }

        // обновляет View выбора группировки
        mIvClear.setVisibility(View.GONE);
        // The clear icon is hidden first and shown only for byDate or byPose; a value matched by
        // no case leaves the text as it was.
        switch (curFilter.groupBy) {
            case "byDate":
                mIvClear.setVisibility(View.VISIBLE);
                mTvGroupBy.setText(R.string.bParam_byDate_action);
                break;
            case "byPose":
                mIvClear.setVisibility(View.VISIBLE);
                mTvGroupBy.setText(R.string.bPhoto_byPose_action);
                break;
            case "none":
                mTvGroupBy.setText("");
                break;
        }
    }

    /**
     * Показывает диалог выбора группировки
     * @param curFilter текущий фильтр
     */
    private void showChooseGroupByDialog(BPhotosFilter curFilter) {
        String[] groupByTitles, groupByValues;
        groupByTitles = mAct.getResources().getStringArray(R.array.groupByTitles);
        groupByValues = mAct.getResources().getStringArray(R.array.groupByValues);
        // The current grouping is preselected by its index in the values array, and -1 leaves
        // nothing checked. Choosing an entry applies it and closes the dialog at once.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_groupBy)
                .setSingleChoiceItems(groupByTitles, getCurrentPos(curFilter.groupBy, groupByValues),
                        (dialogInterface, which) -> {
                            curFilter.groupBy = groupByValues[which];
                            updateViews(curFilter);
                            if (mActionListener != null) {
                                mActionListener.OnFilterChanged(curFilter);
                            }
                            dialogInterface.dismiss();
                        });
        builder.show();
    }

    /**
     * Ищет в массиве значение, возвращает позицию.
     */
    private int getCurrentPos(String curValue, String[] values) {
        // Linear search by equals; returns -1 when the value is absent.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(curValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Показывает диалог с выбором дат
     * @param curFilter текущий фильтр
     */
    private void showChooseDatesDialog(BPhotosFilter curFilter) {
        // The reset button appears only when the current type is found among the values. It reuses
        // the clear icon's handler through performClick, so both paths behave alike.
        int curPos = getCurrentPos(curFilter);
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.stat_chooseDates_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(mDatesTitles, curPos, (dialogInterface, which) -> {
                    curFilter.setDatesType(mDatesValues[which]);
                    updateViews(curFilter);
                    if (mActionListener != null) mActionListener.OnFilterChanged(curFilter);
                    dialogInterface.dismiss();
                });
        if (curPos != -1) {
            adb.setNeutralButton(R.string.filter_reset_action,
                    (dialogInterface, which) -> mIvClearDates.performClick());
        }
        adb.show();
    }

    /**
     * Возвращает позицию из mDatesValues для значения curFilter.getDatesType()
     */
    private int getCurrentPos(BPhotosFilter curFilter) {
        // A null dates type matches no entry, because String.equals(null) is false, so it yields
        // -1.
        int curPos = -1;
        for (int i = 0; i < mDatesValues.length; i++) {
            if (mDatesValues[i].equals(curFilter.getDatesType())) {
                return i;
            }
        }
        return curPos;
    }

    /**
     * Возвращает заголовок текущего значения
     */
    private String getCurrentTitle(BPhotosFilter curFilter) {
        int curPos = getCurrentPos(curFilter);
        // Returns null when the type is not among the values; updateViews calls this only when a
        // type is set.
        if (curPos >= 0 && curPos < mDatesValues.length) {
            return mDatesTitles[curPos];
        }
        return null;
    }

    /**
     * Обработчик событий фильтра
     */
    public interface FilterListener {
        void OnFilterChanged(BPhotosFilter filter);
    }
}
