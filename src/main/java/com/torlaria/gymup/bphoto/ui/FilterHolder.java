/*
 * Shows a BPhotosFilter as one row of the photo list, where the user picks a date period, custom
 * start and end days and a grouping mode. Every click handler changes the same filter object in
 * place, calls updateViews to redraw the row from it, and then tells the FilterListener if one was
 * given. updateViews works out all texts and visibility from the filter's dates type, custom times
 * and groupBy, so it has to run after each change. Period choices come from two string arrays
 * loaded once per holder, where title i names value i.
 */
package com.torlaria.gymup.bphoto.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bphoto.model.BPhotosFilter;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.utils.DateUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;

/**
 * ViewHolder для отображения параметров фильтра в списке фото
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
     * Parallel to mDatesTitles: an index found in this array is used to read the title, so both
     * resource arrays must have the same length and order.
     */
    private final String[] mDatesTitles;
    private final String[] mDatesValues;

    FilterHolder(My3Activity act, View itemView, FilterListener filterListener) {
        super(itemView);
        mAct = act;
        mActionListener = filterListener;
        mTvPeriod = itemView.findViewById(R.id.tv_period);
        mIvClearDates = itemView.findViewById(R.id.iv_clearDates);
        mTvStartDate = itemView.findViewById(R.id.tv_startDate);
        mTvEndDate = itemView.findViewById(R.id.tv_endDate);
        mTvGroupBy = itemView.findViewById(R.id.tv_groupBy);
        mIvClear = itemView.findViewById(R.id.iv_clear);

        // Loaded once here because both the period dialog and getCurrentTitle read them on every
        // use.
        mDatesTitles = mAct.getResources().getStringArray(R.array.datesTitles);
        mDatesValues = mAct.getResources().getStringArray(R.array.datesValues);
    }

    /**
     * All listeners are set again on each bind so their lambdas capture the filter now bound; a
     * recycled holder would otherwise keep changing the filter of its previous row.
     */
    void bindView(BPhotosFilter filter) {
        mTvPeriod.setOnClickListener(v -> showChooseDatesDialog(filter));

        mIvClearDates.setOnClickListener(v -> {
            // A null dates type means no period, so updateViews hides the clear icon and both date
            // fields; the stored custom start and end times are left as they are.
            filter.setDatesType(null);
            updateViews(filter);

            if (mActionListener != null)
                mActionListener.OnFilterChanged(filter);
        });

        mTvStartDate.setOnClickListener(v -> {
            // Sets the start to 00:00:00 of the chosen day, so the range begins at the very start
            // of that day.
            DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, month, dayOfMonth) -> {
                Calendar calendarS = Calendar.getInstance();
                calendarS.set(Calendar.YEAR, year);
                calendarS.set(Calendar.MONTH, month);
                calendarS.set(Calendar.DATE, dayOfMonth);
                calendarS.set(Calendar.HOUR_OF_DAY, 0);
                calendarS.set(Calendar.MINUTE, 0);
                calendarS.set(Calendar.SECOND, 0);
                filter.setCustomStartTime(calendarS.getTimeInMillis());
                updateViews(filter);

                if (mActionListener != null)
                    mActionListener.OnFilterChanged(filter);
            };

            // The picker opens on the stored start day when one is set (greater than 0), otherwise
            // on today.
            Calendar calendar = Calendar.getInstance();
            if (filter.getCustomStartTime() > 0)
                calendar.setTimeInMillis(filter.getCustomStartTime()); // день по умолч в диалоге

            DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // When an end day is set, the picker cannot go past it, so the start cannot be chosen
            // after the end.
            if (filter.getCustomEndTime() > 0) {
                datePickerDialog.getDatePicker().setMaxDate(filter.getCustomEndTime());
            }
            datePickerDialog.show();
        });

        mTvEndDate.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, month, dayOfMonth) -> {
                Calendar calendarE = Calendar.getInstance();
                calendarE.set(Calendar.YEAR, year);
                calendarE.set(Calendar.MONTH, month);
                calendarE.set(Calendar.DATE, dayOfMonth);
                // Sets the end to 23:59:59 of the chosen day, so photos taken at any time on that
                // last day still fall inside the range.
                calendarE.set(Calendar.HOUR_OF_DAY, 23);
                calendarE.set(Calendar.MINUTE, 59);
                calendarE.set(Calendar.SECOND, 59);
                filter.setCustomEndTime(calendarE.getTimeInMillis());
                updateViews(filter);

                if (mActionListener != null)
                    mActionListener.OnFilterChanged(filter);
            };

            Calendar calendar = Calendar.getInstance();
            if (filter.getCustomEndTime() > 0)
                calendar.setTimeInMillis(filter.getCustomEndTime()); // день по умолч в диалоге

            DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // When a start day is set, the picker cannot go before it, mirroring the max date set
            // on the start picker.
            if (filter.getCustomStartTime() > 0) {
                datePickerDialog.getDatePicker().setMinDate(filter.getCustomStartTime());
            }
            datePickerDialog.show();
        });

        mTvGroupBy.setOnClickListener(v -> showChooseGroupByDialog(filter));

        mIvClear.setOnClickListener(v -> {
            // "none" makes updateViews blank the group text and hide this clear icon.
            filter.groupBy = "none";
            updateViews(filter);

            if (mActionListener != null)
                mActionListener.OnFilterChanged(filter);
        });

        // Draws the row once for the filter just bound, before any click.
        updateViews(filter);
    }

    // обновить виды
    private void updateViews(BPhotosFilter filter) {
        // With no period chosen, the period text is blanked and the clear icon and both date
        // fields are hidden.
        if (filter.getDatesType() == null) {
            mTvPeriod.setText("");
            mIvClearDates.setVisibility(View.GONE);
            mTvStartDate.setVisibility(View.GONE);
            mTvEndDate.setVisibility(View.GONE);
        } else {
            mIvClearDates.setVisibility(View.VISIBLE);
            mTvPeriod.setText(getCurrentTitle(filter));

            // Only "custom" shows the start and end fields; a time of 0 or less gives blank text,
            // so a new custom period shows two empty fields to tap.
            if (filter.getDatesType().equals("custom")) {
                mTvStartDate.setVisibility(View.VISIBLE);
                mTvEndDate.setVisibility(View.VISIBLE);
                mTvStartDate.setText(filter.getCustomStartTime() > 0 ? DateUtils.getMyDate3(mAct, filter.getCustomStartTime()) : "");
                mTvEndDate.setText(filter.getCustomEndTime() > 0 ? DateUtils.getMyDate3(mAct, filter.getCustomEndTime()) : "");
            } else {
                mTvStartDate.setVisibility(View.GONE);
                mTvEndDate.setVisibility(View.GONE);
            }
        }

        // The clear icon is hidden first and shown only for byDate or byPose; a groupBy matching
        // no case keeps the icon hidden and the text unchanged. groupBy must not be null, since a
        // switch on a null String throws.
        mIvClear.setVisibility(View.GONE);
        switch (filter.groupBy) {
            case "none":
                mTvGroupBy.setText("");
                break;
            case "byDate":
                mIvClear.setVisibility(View.VISIBLE);
                mTvGroupBy.setText(R.string.bParam_byDate_action);
                break;
            case "byPose":
                mIvClear.setVisibility(View.VISIBLE);
                mTvGroupBy.setText(R.string.bPhoto_byPose_action);
                break;
        }
    }

    /**
     * Показать диалог для изменения группировки
     */
    private void showChooseGroupByDialog(BPhotosFilter filter) {
        // Read on each opening; gbValues[i] is the value stored when title i is picked.
        String[] gbTitles = mAct.getResources().getStringArray(R.array.groupByTitles);
        String[] gbValues = mAct.getResources().getStringArray(R.array.groupByValues);

        // getCurrentPos gives the checked row, and -1 (value not found) shows the list with no row
        // checked.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_groupBy)
                .setSingleChoiceItems(gbTitles, getCurrentPos(filter.groupBy, gbValues), (dialog, which) -> {
                    // which indexes both arrays, so it maps the tapped title to its stored value.
                    filter.groupBy = gbValues[which];
                    updateViews(filter);

                    if (mActionListener != null)
                        mActionListener.OnFilterChanged(filter);

                    // A single-choice list does not close by itself, so the dialog is dismissed
                    // once the choice is applied.
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Linear search returning the first index whose value equals val, or -1 when none does.
     */
    private int getCurrentPos(String val, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(val))
                return i;
        }
        return -1;
    }

    /**
     * Показать диалог для изменения периода дат
     */
    private void showChooseDatesDialog(BPhotosFilter filter) {
        // Index of the current dates type in mDatesValues, or -1 when no period is chosen.
        int checkedItem = getCurrentPos(filter); // текущий выбранный период дат

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.stat_chooseDates_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(mDatesTitles, checkedItem, (dialog, which) -> {
                    filter.setDatesType(mDatesValues[which]);
                    updateViews(filter);

                    if (mActionListener != null)
                        mActionListener.OnFilterChanged(filter);

                    dialog.dismiss();
                });
        // Reset is offered only when a known period is checked; it runs the clear icon's own click
        // handler, so resetting and clearing share one path and notify the listener the same way.
        if (checkedItem != -1) { // показать кнопку сброса
            builder.setNeutralButton(R.string.filter_reset_action, (dialog, which) -> {
                mIvClearDates.performClick();
            });
        }
        builder.show();
    }

    /**
     * Same search for the filter's dates type; a null type equals nothing, so it yields -1.
     */
    private int getCurrentPos(BPhotosFilter filter) {
        for (int i = 0; i < mDatesValues.length; i++) {
            if (mDatesValues[i].equals(filter.getDatesType()))
                return i;
        }
        return -1;
    }

    /**
     * Returns null when the dates type is not among the values; updateViews passes that to
     * setText, which shows empty text.
     */
    private String getCurrentTitle(BPhotosFilter filter) {
        int pos = getCurrentPos(filter);
        if (pos >= 0 && pos < mDatesValues.length)
            return mDatesTitles[pos];
        return null;
    }

    /**
     * Gets the same filter instance that was just changed in place, after its row has been
     * redrawn.
     */
    public interface FilterListener {
        void OnFilterChanged(BPhotosFilter filter);
    }
}
