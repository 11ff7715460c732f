package com.torlaria.gymup.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlaria.gymup.R;

/**
 * Shows each filter string with a 1-based number in front, so position 0 reads "1.". Rows are
 * recycled, and each one keeps its ViewHolder in the view tag.
 */
public class FilterAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    private final String[] mFilters;

    static class ViewHolder {
        TextView tv_name;
        TextView tv_num;
    }

    public FilterAdapter(Context context, String[] filters) {
        super(context, R.layout.item_filter, filters);
        mContext = context;
        mFilters = filters;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag

        // A recycled row came from this method, so its tag always holds a ViewHolder.
        if (convertView != null) {
            // get view holder back
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else {
            // Inflate the layout
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot must be false: the AdapterView adds the row itself and does not support
            // addView.
            convertView = inflater.inflate(R.layout.item_filter, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tv_name = convertView.findViewById(R.id.tv_filter);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);

            // cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        }

        // get item
        String filt = mFilters[position];
        // get data from the record and populate the row
        viewHolder.tv_num.setText(String.format("%d.", position + 1));
        viewHolder.tv_name.setText(filt);
        return convertView;
    }
}
