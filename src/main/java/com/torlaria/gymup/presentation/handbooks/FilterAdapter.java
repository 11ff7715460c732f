/*
 * Shows an array of filter labels as list rows, each prefixed by its 1-based position, and reuses
 * inflated rows by keeping their text views in a holder stored as the view's tag.
 */
package com.torlaria.gymup.presentation.handbooks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlaria.gymup.R;

public class FilterAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    private final String[] mFilters;

    public FilterAdapter(Context context, String[] filters) {
        super(context, R.layout.item_filter, filters);
        mContext = context;
        mFilters = filters;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v;
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so the view lookups run only when
        // a row is first inflated.
        if (convertView != null) {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.item_filter, parent, false);
            holder = new ViewHolder();
            holder.tv_name = v.findViewById(R.id.tv_filter);
            holder.tv_num = v.findViewById(R.id.tv_num);
            v.setTag(holder);
        }

        String filters = mFilters[position];

        // Numbering is 1-based: the row at position 0 shows "1.".
        holder.tv_num.setText(String.format("%d.", position + 1));
        holder.tv_name.setText(filters);

        return v;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_num;
    }
}
