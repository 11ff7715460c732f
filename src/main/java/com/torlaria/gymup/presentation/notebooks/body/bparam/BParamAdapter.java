/*
 * Turns a mixed list of Combinable items into RecyclerView rows, choosing a holder and layout from
 * each item's numeric type code. onCreateViewHolder inflates the row for a code, and
 * onBindViewHolder fills it from mItemList, the list held by the base adapter. Click handling
 * lives in the holders. The adapter only passes them the listeners stored through the setters
 * below.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamsFilter;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleBParamItem;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleDateItem;
import com.torlaria.gymup.presentation.base.activity.My3Activity;
import com.torlaria.gymup.presentation.base.list_common.Combinable;
import com.torlaria.gymup.presentation.base.list_common.FabSpaceHolder;
import com.torlaria.gymup.presentation.base.list_common.HintHolder;
import com.torlaria.gymup.presentation.base.list_common.MyRecyclerViewAdapter;

/**
 * Adapter for bParams list.
 */
public class BParamAdapter extends MyRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Each listener is passed to a holder only when that holder is constructed. Call the setters
     * before rows are first inflated, because a later call does not reach holders that already
     * exist.
     */
    private BParamHolder.BParamListener mBParamListener;
    private FilterHolder.FilterListener mFilterListener;
    private TitleBParamHolder.TitleBParamListener mTitleBParamListener;
    private HintHolder.HintListener mHintListener;
    private TitleDateHolder.TitleDateListener mTitleDateListener;

    public BParamAdapter(My3Activity act) {
        super(act);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type codes map as follows: 0 is the filter, 1 a date title, 2 a parameter title, 3 a
        // measurement row and 5 a hint. Code 4 and any unknown code get an empty spacer layout.
        switch (viewType) {
            case 0:
                // Only the filter holder also receives mAct, the activity given to the
                // constructor.
                return new FilterHolder(mAct, inflater.inflate(R.layout.item_body_filter, parent, false), mFilterListener);
            case 1:
                return new TitleDateHolder(inflater.inflate(R.layout.item_title2, parent, false),mTitleDateListener);
            case 2:
                return new TitleBParamHolder(inflater.inflate(R.layout.item_title1, parent, false), mTitleBParamListener);
            case 3:
                return new BParamHolder(inflater.inflate(R.layout.item_bparam, parent, false), mBParamListener);
            case 5:
                return new HintHolder(inflater.inflate(R.layout.partial_screen_hint, parent, false), mHintListener);
            case 4:
            default:
                return new FabSpaceHolder(inflater.inflate(R.layout.ftr_fab_empty_space, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts below assume the holder was created for this same item's type code. Codes 4
        // and 5 match no case, so spacer and hint rows show only their inflated layout and are
        // never bound.
        Combinable item = mItemList.get(position);
        switch (item.getItemType()) {
            case 0:
                ((FilterHolder) holder).bindView((BParamsFilter) item);
                break;
            case 1:
                ((TitleDateHolder) holder).bindView((TitleDateItem) item);
                break;
            case 2:
                ((TitleBParamHolder) holder).bindView((TitleBParamItem) item);
                break;
            case 3:
                ((BParamHolder) holder).bindView((BParam) item);
                break;
        }
    }

    public void setListener(BParamHolder.BParamListener listener) {
        mBParamListener = listener;
    }

    public void setFilterListener(FilterHolder.FilterListener listener) {
        mFilterListener = listener;
    }

    public void setTitleBParamListener(TitleBParamHolder.TitleBParamListener listener) {
        mTitleBParamListener = listener;
    }

    public void setHintListener(HintHolder.HintListener listener){
        this.mHintListener = listener;
    }

    public void setTitleDateListener(TitleDateHolder.TitleDateListener listener) {
        this.mTitleDateListener = listener;
    }

    public interface ActionListener {
        public void OnItemClick(BParam bParam);

        public void OnItemLongClick(BParam bParam);
    }
}
