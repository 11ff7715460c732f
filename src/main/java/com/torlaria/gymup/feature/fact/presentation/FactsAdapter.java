/*
 * Displays Fact values in a RecyclerView list, with ListAdapter diffing each submitted list
 * against the previous one through the callback below, then inflating one holder per visible row
 * and filling it with that position's item.
 */
package com.torlaria.gymup.feature.fact.presentation;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.torlaria.gymup.databinding.ItemFactBinding;
import com.torlaria.gymup.feature.fact.domain.Fact;

/**
 * Binds Fact items with the item_fact layout. The holder has no listeners, so rows are display
 * only.
 */
public class FactsAdapter extends ListAdapter<Fact, FactHolder> {

    public FactsAdapter() {
        super(new DiffUtil.ItemCallback<Fact>() {
            @Override
            public boolean areItemsTheSame(@NonNull Fact oldItem, @NonNull Fact newItem) {
                // Rows match by id alone, so a fact whose id is unchanged is treated as an update,
                // not as a new row.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull Fact oldItem, @NonNull Fact newItem) {
                // Reached only for id-matched pairs; the row is rebound only when Fact.equals
                // reports a difference.
                return oldItem.equals(newItem);
            }
        });
    }

    @NonNull
    @Override
    public FactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // False for attachToParent, since the RecyclerView attaches the row view itself.
        return new FactHolder(ItemFactBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FactHolder holder, int position) {
        holder.bindView(getItem(position));
    }
}
