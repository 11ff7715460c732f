/*
 * Feeds the mixed photo list to a RecyclerView. Each Combinable's getItemType chooses both the
 * layout and the holder class: 0 is the filter, 1 a date title, 6 a ThBPose title, 7 a photo, 4 a
 * blank space and 5 a hint. Listeners are set on the adapter and handed to each holder when it is
 * created. getItemsInSection collects the run of photos around a position.
 */
package com.torlaria.gymup.bphoto.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bphoto.model.BPhoto;
import com.torlaria.gymup.bphoto.model.BPhotosFilter;
import com.torlaria.gymup.bphoto.model.TitleBPoseItem;
import com.torlaria.gymup.bphoto.model.TitleDateItem;
import com.torlaria.gymup.common.ui.base.activity.My3Activity;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.ui.base.list_common.FabSpaceHolder;
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder;
import com.torlaria.gymup.common.ui.base.list_common.MyRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class BPhotoAdapter extends MyRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private BPhotoHolder.BPhotoListener mBPhotoListener;
    private FilterHolder.FilterListener mFilterListener;
    private HintHolder.HintListener mHintListener;
    private TitleDateHolder.TitleDateListener mTitleDateListener;
    private TitleBPoseHolder.TitleBPoseListener mTitleBPoseListener;


    public BPhotoAdapter(My3Activity act) {
        super(act);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 4: // отступ под FAB
                v = inflater.inflate(R.layout.ftr_fab_empty_space, parent, false);
                return new FabSpaceHolder(v);
            case 5: // подсказка
                v = inflater.inflate(R.layout.partial_screen_hint, parent, false);
                return new HintHolder(v, mHintListener);
            case 0: // фильтр
                v = inflater.inflate(R.layout.item_body_filter, parent, false);
                return new FilterHolder(mAct, v, mFilterListener);
            case 1: // заголовок даты
                v = inflater.inflate(R.layout.item_title2, parent, false);
                return new TitleDateHolder(v, mTitleDateListener);
            case 6: // заголовок позы
                v = inflater.inflate(R.layout.item_title1, parent, false);
                return new TitleBPoseHolder(v, mTitleBPoseListener);
            case 7: // фото
                v = inflater.inflate(R.layout.item_bphoto2, parent, false);
                return new BPhotoHolder(v, mBPhotoListener);
            default:
                v = inflater.inflate(R.layout.ftr_fab_empty_space, parent, false);
                return new FabSpaceHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Combinable item = mItemList.get(position);
        // Each cast relies on the item type matching the holder that onCreateViewHolder made for
        // that type. Types 4 and 5 have nothing to bind.
        switch (item.getItemType()) {
            case 0:
                ((FilterHolder) holder).bindView((BPhotosFilter)item);
                break;
            case 1:
                ((TitleDateHolder) holder).bindView((TitleDateItem) item);
                break;
            case 6:
                ((TitleBPoseHolder) holder).bindView((TitleBPoseItem) item);
                break;
            case 7:
                ((BPhotoHolder) holder).bindView((BPhoto) item);
                break;
        }
    }

    public void setListener(BPhotoHolder.BPhotoListener listener) {
        mBPhotoListener = listener;
    }


    public void setFilterListener(FilterHolder.FilterListener listener) {
        mFilterListener = listener;
    }

    public void setHintListener(HintHolder.HintListener listener) {
        mHintListener = listener;
    }

    public void setTitleDateListener(TitleDateHolder.TitleDateListener listener) {
        mTitleDateListener = listener;
    }

    public void setTitleBPoseListener(TitleBPoseHolder.TitleBPoseListener listener) {
        mTitleBPoseListener = listener;
    }

    /**
     * Возвращает список из Bphoto элементов только в секции от заголовка и до следующего заголовка
     *
     */
    public List<BPhoto> getItemsInSection(int position) {
        // Найдем начало секции
        int start = position;
        // Walks back while the earlier items are photos, so start ends on the first photo after a
        // header. Example: filter at 0, date title at 1, photos at 2 to 4, title at 5. Position 3
        // gives start 2, end 5 and three photos.
        for (int i = position-1; i >= 0; i--) {
            int type = mItemList.get(i).getItemType();
            if (type == 7) {
                start = i;
            } else {
                break;
            }
        }

        // Найдем конец секции (первый индекс за её пределами)
        int end = position;
        // The do-while counts position itself as in the section before any check, so the item
        // there must be a BPhoto. It stops at the first non-photo or at the end of the list.
        do {
            end++;
        } while (end < mItemList.size() && mItemList.get(end).getItemType() == 7);

        List<BPhoto> bPhotos = new ArrayList<>();
        for (int i = start; i < end; i++) {
            bPhotos.add((BPhoto)mItemList.get(i));
        }
        return bPhotos;
    }

    public interface ActionListener {
        void OnItemClick(BPhoto bPhoto);
        void OnItemLongClick(BPhoto bPhoto);
    }

}
