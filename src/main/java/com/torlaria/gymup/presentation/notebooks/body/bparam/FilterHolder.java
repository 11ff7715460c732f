/*
 * Shows and edits a body-parameters filter in one list row: a period (a named dates type, or
 * custom start and end days) and a grouping mode. bindView wires every control to the given
 * BParamsFilter. Each handler changes that same object in place, redraws through updateViews, then
 * passes the object to FilterListener. updateViews is the one place that turns filter state into
 * text and visibility. Period choices come from the datesTitles and datesValues resource arrays,
 * grouping choices from groupBy2Titles and groupBy2Values, and the getCurrentPos overloads match a
 * value against them.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamsFilter;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.common.utils.DateUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;

/**
 * Class for filter item view holder in the body parameters list.
 */
public class FilterHolder extends RecyclerView.ViewHolder {
    /**
     * The activity is the context for resources, date formatting and every dialog this holder
     * opens.
     */
    private final My3Activity mAct;
    /**
     * May be null; every change path checks it before reporting.
     */
    private final FilterListener mActionListener;
    private final TextView mTvPeriod;
    private final ImageView mIvClearDates;
    private final TextView mTvStartDate;
    private final TextView mTvEndDate;
    private final TextView mTvGroupBy;
    private final ImageView mIvClear;
    /**
     * The date arrays are parallel: the title at index i describes the value at index i.
     */
    private final String[] mDatesTitles;
    private final String[] mDatesValues;

    /**
     * The period arrays are loaded once per holder, not on each bind.
     */
    FilterHolder(My3Activity act, View view, FilterListener listener) {
        super(view);
        mAct = act;
        mActionListener = listener;

        mTvPeriod = view.findViewById(R.id.tv_period);
        mIvClearDates = view.findViewById(R.id.iv_clearDates);
        mTvStartDate = view.findViewById(R.id.tv_startDate);
        mTvEndDate = view.findViewById(R.id.tv_endDate);
        mTvGroupBy = view.findViewById(R.id.tv_groupBy);
        mIvClear = view.findViewById(R.id.iv_clear);

        mDatesTitles = mAct.getResources().getStringArray(R.array.datesTitles);
        mDatesValues = mAct.getResources().getStringArray(R.array.datesValues);
    }

    /**
     * Click handlers are reattached on every bind, so they act on the filter currently shown. Each
     * change updates the views first, then notifies the listener if one is set.
     */
    void bindView(BParamsFilter item) {
        // Tapping the period label opens the list of dates types; a choice is applied at once.
        mTvPeriod.setOnClickListener(v -> showChooseDatesDialog(item));

        mIvClearDates.setOnClickListener(v -> {
            // A null dates type means no period filter; updateViews then hides the period and both
            // custom date fields.
            item.setDatesType(null);
            updateViews(item);
            if (mActionListener != null) {
                mActionListener.OnFilterChanged(item);
            }
        });

        mTvStartDate.setOnClickListener(v -> {
            // A new date listener is built on each tap and captures the item bound at that moment.
            DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // Calendar.MONTH and the DatePicker month are both zero-based, so month is passed
                // unchanged.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The start is moved to the beginning of the chosen day so that day's measurements
                // are included.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                item.setCustomStartTime(calendar.getTimeInMillis());
                updateViews(item);
                if (mActionListener != null) {
                    mActionListener.OnFilterChanged(item);
                }
            };

            // Starts at the current date and time, which the picker shows when no start is stored.
            Calendar calendar = Calendar.getInstance();

            // A stored time of 0 or less counts as unset, and the dialog opens on today.
            if (item.getCustomStartTime() > 0) {
                calendar.setTimeInMillis(item.getCustomStartTime());
            }
            // Calendar.DATE is the same field as DAY_OF_MONTH, so the picker opens on the stored
            // day.
            DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, listener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));


            if (item.getCustomEndTime() > 0) {
                // The start date cannot be picked after the chosen end date.
                datePickerDialog.getDatePicker().setMaxDate(item.getCustomEndTime());
            }
            datePickerDialog.show();
        });

        mTvEndDate.setOnClickListener(v -> {
            // Same flow as the start date, but it writes the end bound.
            DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The end is set to 23:59:59 so measurements made later that day still fall inside
                // the range.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                item.setCustomEndTime(calendar.getTimeInMillis());
                updateViews(item);
                if (mActionListener != null) {
                    mActionListener.OnFilterChanged(item);
                }
            };

            Calendar calendar = Calendar.getInstance();

            // As with the start, an end time of 0 or less counts as unset, and the dialog opens on
            // today.
            if (item.getCustomEndTime() > 0) {
                calendar.setTimeInMillis(item.getCustomEndTime());
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(mAct, listener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            if (item.getCustomStartTime() > 0) {
                // Likewise, the end date cannot be picked before the start date.
                datePickerDialog.getDatePicker().setMinDate(item.getCustomStartTime());
            }
            datePickerDialog.show();
        });

        // Grouping is chosen from a dialog that applies the choice and closes on tap.
        mTvGroupBy.setOnClickListener(v -> showChooseGroupByDialog(item));

        mIvClear.setOnClickListener(v -> {
            // "none" is the value updateViews shows as an empty label with the clear icon hidden.
            item.groupBy = "none";
            updateViews(item);
            if (mActionListener != null) {
                mActionListener.OnFilterChanged(item);
            }
        });

        // Renders the item at once, so a reused row does not keep the previous item's state.
        updateViews(item);
    }

//=== Modifying ===

    /**
     * Apply changes to the view
     */
    private void updateViews(BParamsFilter filter) {
        // No dates type: the period text is emptied and all period controls are hidden.
        if (filter.getDatesType() == null) {
            mTvPeriod.setText("");
            mIvClearDates.setVisibility(View.GONE);
            mTvStartDate.setVisibility(View.GONE);
            mTvEndDate.setVisibility(View.GONE);
        } else {
            mIvClearDates.setVisibility(View.VISIBLE);
            // An unknown type gives a null title, which TextView shows as empty.
            mTvPeriod.setText(getCurrentTitle(filter));

            // Only the "custom" type shows the start and end fields. While a bound is unset, its
            // field stays blank.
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

        // The clear icon is hidden first; only the two grouping cases turn it back on.
        mIvClear.setVisibility(View.GONE);
        // groupBy must not be null, because switching on a null String throws
        // NullPointerException. A value outside these three keeps the previous label text and
        // hides the clear icon.
        switch (filter.groupBy) {
            case "byDate":
                mIvClear.setVisibility(View.VISIBLE);
                mTvGroupBy.setText(R.string.bParam_byDate_action);
                break;
            case "byParam":
                mIvClear.setVisibility(View.VISIBLE);
                mTvGroupBy.setText(R.string.bParam_byParam_action);
                break;
            case "none":
                mTvGroupBy.setText("");
                break;
        }
    }

    private void showChooseGroupByDialog(BParamsFilter filter) {
        // Both arrays must have the same length and order; the chosen index is looked up in the
        // values array.
        final String[] groupBy2Titles = mAct.getResources().getStringArray(R.array.groupBy2Titles);
        final String[] groupBy2Values = mAct.getResources().getStringArray(R.array.groupBy2Values);

        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_groupBy)
                .setSingleChoiceItems(groupBy2Titles, getCurrentPos(filter.groupBy, groupBy2Values), (dialog, which) -> {
                    // The index is used in the values array, and the dialog closes without a
                    // confirm step.
                    filter.groupBy = groupBy2Values[which];
                    updateViews(filter);
                    if (mActionListener != null) {
                        mActionListener.OnFilterChanged(filter);
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Returns the first index whose value equals groupBy, or -1. Because equals is called on the
     * array element, a null groupBy gives -1 rather than an exception.
     */
    private int getCurrentPos(String groupBy, String[] groupBys) {
        for (int i = 0; i < groupBys.length; i++) {
            if (groupBys[i].equals(groupBy)) return i;
        }
        return -1;
    }

    private void showChooseDatesDialog(BParamsFilter filter) {
        // -1 when the dates type is null or not in mDatesValues.
        int currentPos = getCurrentPos(filter);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.stat_chooseDates_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(mDatesTitles, currentPos, (dialogInterface, i) -> {
                    filter.setDatesType(mDatesValues[i]);
                    updateViews(filter);
                    if (mActionListener != null) {
                        mActionListener.OnFilterChanged(filter);
                    }
                    dialogInterface.dismiss();
                });
        // Reset is offered only when the current type is a known value. It reuses the clear icon's
        // handler, so both paths behave the same.
        if (currentPos != -1) {
            builder.setNeutralButton(R.string.filter_reset_action,
                    (dialog, which) -> mIvClearDates.performClick());
        }
        builder.show();
    }

    /**
     * Same matching rule as the groupBy overload, so a null dates type gives -1.
     */
    private int getCurrentPos(BParamsFilter filter) {
        for (int i = 0; i < mDatesValues.length; i++) {
            if (mDatesValues[i].equals(filter.getDatesType())) return i;
        }
        return -1;
    }

    private String getCurrentTitle(BParamsFilter filter) {
        int pos = getCurrentPos(filter);
        // Returns null when the dates type is not in mDatesValues. The index is checked against
        // the values array, so the titles array must be at least as long.
        return (pos >= 0 && pos < mDatesValues.length) ? mDatesTitles[pos] : null;
    }

//=== Additional classes ===

    public interface FilterListener {
        /**
         * Gets the same filter instance that the holder just changed, not a copy.
         */
        void OnFilterChanged(BParamsFilter filter);
    }
}
