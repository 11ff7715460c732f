/*
 * Builds the rows of the body-measurement list from the inherited item list. onCreateViewHolder
 * picks a holder and layout by numeric view type, and onBindViewHolder casts the item at a
 * position to its model class by its getItemType value and passes it to the matching holder. The
 * five listeners are stored by setters and handed to holder constructors. They must therefore be
 * set before the list first creates holders; a holder made earlier keeps whatever listener,
 * possibly null, was current at that time.
 */
package com.torlaria.gymup.bparam.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bparam.model.BParam;
import com.torlaria.gymup.bparam.model.BParamsFilter;
import com.torlaria.gymup.bparam.model.TitleBParamItem;
import com.torlaria.gymup.bparam.model.TitleDateItem;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.ui.base.list_common.FabSpaceHolder;
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder;
import com.torlaria.gymup.common.ui.base.list_common.MyRecyclerViewAdapter;

public class BParamAdapter extends MyRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private BParamHolder.BParamListener mBParamListener; // слушатель нажатий на элементы списка
    private FilterHolder.FilterListener mFilterListener;
    private TitleBParamHolder.TitleBParamListener mTitleBParamListener;
    private HintHolder.HintListener mHintListener;
    private TitleDateHolder.TitleDateListener mTitleDateListener;

    /**
     * The activity goes to the base adapter, which keeps it as mAct; FilterHolder receives it from
     * there when it is created.
     */
    public BParamAdapter(My3Activity act) {
        super(act);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Типы: 0 - фильтр, 1 - заголовок даты, 2 - заголовок параметра, 3 - измерение, 4 - отступ под FAB, 5 - подсказка
        switch (viewType) {
            case 0:
                return new FilterHolder(mAct, inflater.inflate(R.layout.item_body_filter, parent, false), mFilterListener);
            case 2:
                return new TitleBParamHolder(inflater.inflate(R.layout.item_title1, parent, false), mTitleBParamListener);
            case 1:
                return new TitleDateHolder(inflater.inflate(R.layout.item_title2, parent, false), mTitleDateListener);
            case 3:
                return new BParamHolder(inflater.inflate(R.layout.item_bparam, parent, false), mBParamListener);
            case 5:
                return new HintHolder(inflater.inflate(R.layout.partial_screen_hint, parent, false), mHintListener);
            // Case 4 and any unknown type number fall through to the empty spacer holder, so an
            // unexpected type still gets a view rather than no holder.
            case 4:
            default:
                return new FabSpaceHolder(inflater.inflate(R.layout.ftr_fab_empty_space, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Combinable item = mItemList.get(position);

        // Only types 0 to 3 carry data to bind; the spacer (4) and hint (5) holders are fully set
        // up in their constructors and have no case here. Each cast assumes the holder was created
        // for the same type number, which holds as long as the view type equals the item type.
        switch (item.getItemType()) {
            case (0):
                ((FilterHolder) holder).bindView((BParamsFilter) item);
                break;
            case (3):
                ((BParamHolder) holder).bindView((BParam) item);
                break;
            case (2):
                ((TitleBParamHolder) holder).bindView((TitleBParamItem) item);
                break;
            case (1):
                ((TitleDateHolder) holder).bindView((TitleDateItem) item);
                break;
        }
    }

    /**
     * Sets the listener for measurement rows; like the other setters, it only reaches holders
     * created after the call.
     */
    public void setListener(BParamHolder.BParamListener listener) {
        this.mBParamListener = listener;
    }

    public void setFilterListener(FilterHolder.FilterListener filterListener) {
        this.mFilterListener = filterListener;
    }

    public void setTitleBParamListener(TitleBParamHolder.TitleBParamListener listener) {
        this.mTitleBParamListener = listener;
    }

    public void setHintListener(HintHolder.HintListener listener) {
        this.mHintListener = listener;
    }

    public void setTitleDateListener(TitleDateHolder.TitleDateListener listener) {
        this.mTitleDateListener = listener;
    }

    // Интерфейс для обработки нажатий на измерения
    public interface ActionListener {
        void OnItemClick(BParam bParam);
        void OnItemLongClick(BParam bParam);
    }
}
