/*
 * Fills the rows of an AdapterView with past body-parameter results, one BParam per row, from the
 * list given to the constructor. getView reuses a recycled row when one is offered, or else
 * inflates the row layout and caches its four TextViews in a ViewHolder stored as the row's tag.
 * It then writes the date, an optional comment, the size and a descending row number.
 */
package com.torlaria.gymup.bparam.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bparam.model.BParam;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;

import java.util.List;

public class PastResultsAdapter extends ArrayAdapter<BParam> {
    private final Context context;
    /**
     * The same list is passed to the superclass, and getView reads its size to number the rows.
     */
    private final List<BParam> bParams;

    PastResultsAdapter(Context context, List<BParam> bParams) {
        super(context, 0, bParams);
        this.context = context;
        this.bParams = bParams;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once for each inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bparam_past_result,
                    parent, false);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.lbppr_tv_date);
            holder.tvComment = (TextView) convertView.findViewById(R.id.lbppr_tv_comment);
            holder.tvSize = (TextView) convertView.findViewById(R.id.lbppr_tv_size);
            holder.tvNum = (TextView) convertView.findViewById(R.id.lbppr_tv_num);
            convertView.setTag(holder);
        }

        BParam bParam = getItem(pos);
        if (bParam == null) {
            return convertView;
        }

        holder.tvDate.setText(DateUtils.getMyDate2(context, bParam.fixDateTime));
        // The comment is hidden first so that a recycled row which showed a comment does not keep
        // it for an item without one.
        holder.tvComment.setVisibility(View.GONE);
        if (bParam.comment != null) {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(bParam.comment);
        }
        holder.tvSize.setText(MyLib.getWLN(bParam.size));
        // Numbers count down from the list size: with 5 items, position 0 shows "5." and position
        // 4 shows "1.".
        holder.tvNum.setText(String.format("%s.", bParams.size() - pos));

        return convertView;
    }

    static class ViewHolder {
        TextView tvDate;
        TextView tvComment;
        TextView tvSize;
        TextView tvNum;
    }
}
